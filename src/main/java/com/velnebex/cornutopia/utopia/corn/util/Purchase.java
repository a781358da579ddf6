package com.velnebex.cornutopia.utopia.corn.util;

import org.json.JSONException;
import org.json.JSONObject;

// An in-app purchase, as Google Play reports it in INAPP_PURCHASE_DATA.
public class Purchase {
	final String mOriginalJson, mSignature, mSku, mToken, mDeveloperPayload;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getDeveloperPayload() { return mDeveloperPayload; }
	@Override
	public String toString() { return "PurchaseInfo:" + mOriginalJson + " signature:" + mSignature; }
}
