// Stand-in for the Unity engine's message bridge: logs the message that the engine would deliver to the GameObject.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.d("UnityPlayer", gameObject + "." + method + " " + message);
	}
}
