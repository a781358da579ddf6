// Stand-in for TalkingData's game analytics SDK: logs what it is told.
package com.tendcloud.tenddata;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class TalkingDataGA {
	static final String TAG = "TalkingData";
	static final String sFallbackId = UUID.randomUUID().toString();

	public static void init(Context context, String appId, String channel) {
		Log.d(TAG, "init " + appId + " " + channel);
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id != null ? id : sFallbackId;
	}

	public static void onEvent(String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}
}
