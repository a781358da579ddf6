// Stand-in for the Play Store's billing service: keeps owned purchases, answers unpaid unless a test sets paid, and holds no signing key.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PlayStore extends IInAppBillingService.Stub {
	static final String TAG = "PlayStore";
	final Context mContext;
	final Map<String, JSONObject> mOwned = new LinkedHashMap<>(); // by purchase token
	public boolean paid;

	public PlayStore(Context context) { mContext = context; }

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Log.d(TAG, "getBuyIntent " + packageName + " " + sku + " " + type + " payload " + developerPayload);
		// The Intent carries the purchase screen's answer: user canceled, or paid when a test says so.
		Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", paid ? 0 : 1);
		if (paid) {
			String token = UUID.randomUUID().toString();
			JSONObject purchase = new JSONObject(Map.of("orderId", "GPA." + token, "packageName", packageName, "productId", sku,
					"purchaseTime", System.currentTimeMillis(), "purchaseState", 0, "developerPayload", developerPayload, "purchaseToken", token));
			mOwned.put(token, purchase);
			screen.putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", "");
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Log.d(TAG, "getPurchases " + packageName + " " + type);
		ArrayList<String> data = new ArrayList<>(), signatures = new ArrayList<>();
		for (JSONObject purchase : mOwned.values()) {
			data.add(purchase.toString());
			signatures.add("");
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", 0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		Log.d(TAG, "consumePurchase " + packageName + " " + purchaseToken);
		return mOwned.remove(purchaseToken) != null ? 0 : 8; // 8: item not owned
	}
}
