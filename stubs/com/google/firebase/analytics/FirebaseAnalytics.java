// Stand-in for Firebase Analytics: only the instance that AppActivity asks for.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {
	public static FirebaseAnalytics getInstance(Context context) {
		Log.d("FirebaseAnalytics", "getInstance " + context.getPackageName());
		return new FirebaseAnalytics();
	}
}
