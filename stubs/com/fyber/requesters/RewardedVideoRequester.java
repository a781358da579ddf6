// Stand-in for Fyber's rewarded video requester: answers on the main thread, with a video Intent once Fyber was started for this application.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fyber.Fyber;

public class RewardedVideoRequester {
	final RequestCallback mCallback;

	RewardedVideoRequester(RequestCallback callback) { mCallback = callback; }

	public static RewardedVideoRequester create(RequestCallback callback) { return new RewardedVideoRequester(callback); }

	public void request(Context context) {
		Log.d("Fyber", "request rewarded video");
		boolean started = context.getApplicationContext() == Fyber.sStartedFor;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (started) mCallback.onAdAvailable(new Intent("com.fyber.REWARDED_VIDEO"));
			else mCallback.onRequestError(RequestError.SDK_NOT_STARTED);
		});
	}
}
