package com.velnebex.cornutopia.utopia.corn;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velnebex.cornutopia.utopia.corn.permission.C2D_MESSAGE";
    }
}
