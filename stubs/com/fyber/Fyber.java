// Stand-in for Fyber's SDK start: remembers the application it was started for, with its app id.
package com.fyber;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class Fyber {
	public static Context sStartedFor;
	final String mAppId;
	final Activity mActivity;

	Fyber(String appId, Activity activity) {
		mAppId = appId;
		mActivity = activity;
	}

	public static Fyber with(String appId, Activity activity) { return new Fyber(appId, activity); }

	public Fyber withSecurityToken(String securityToken) {
		Log.d("Fyber", "withSecurityToken " + securityToken);
		return this;
	}

	public void start() {
		Log.d("Fyber", "start " + mAppId);
		if (!TextUtils.isEmpty(mAppId)) sStartedFor = mActivity.getApplicationContext();
	}
}
