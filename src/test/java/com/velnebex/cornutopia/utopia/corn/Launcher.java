package com.velnebex.cornutopia.utopia.corn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.android.vending.billing.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

// Starts AppActivity as the host does: binds the Play Store stand-in, then create, start and resume, printing Android's log.
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	static PlayStore store;

	static ActivityController<AppActivity> launch() {
		store = new PlayStore(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
		ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).create().start().resume();
		shadowOf(getMainLooper()).idle();
		return app;
	}

	@Test
	public void start() {
		ShadowLog.stream = System.out;
		launch();
	}
}
