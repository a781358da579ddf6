package com.velnebex.cornutopia.utopia.corn.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

// Talks to Google Play's in-app billing service (version 3, in-app items) and verifies every purchase it hands on.
public class IabHelper {
	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) { super(message); }
	}

	static final String TAG = "IabHelper";
	static final int BILLING_UNAVAILABLE = 3, REMOTE_EXCEPTION = -1001, BAD_RESPONSE = -1002, VERIFICATION_FAILED = -1003, USER_CANCELLED = -1005;
	final Context mContext;
	final String mSignatureBase64;
	final Handler mHandler = new Handler(Looper.getMainLooper());
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	boolean mAsyncInProgress;
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				listener.onIabSetupFinished(mService != null ? new IabResult(0, "Setup successful.") : unavailable());
			}
			@Override
			public void onServiceDisconnected(ComponentName name) { mService = null; }
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(unavailable());
		}
	}

	IabResult unavailable() { return new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."); }

	public void disposeWhenFinished() {
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void flagEndAsync() { mAsyncInProgress = false; }

	void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncInProgress) throw new IabAsyncInProgressException("Can't start " + operation + ": another async operation is in progress.");
		mAsyncInProgress = true;
	}

	// Runs the service call off the main thread and hands its result to the main thread.
	void async(String operation, Callable<IabResult> call, Consumer<IabResult> done) throws IabAsyncInProgressException {
		flagStartAsync(operation);
		new Thread(() -> {
			IabResult result = call(operation, call);
			mHandler.post(() -> {
				flagEndAsync();
				done.accept(result);
			});
		}, TAG).start();
	}

	IabResult call(String operation, Callable<IabResult> call) {
		if (mService == null) return unavailable();
		try {
			return call.call();
		} catch (Exception e) {
			return new IabResult(REMOTE_EXCEPTION, "Remote exception during " + operation + ": " + e);
		}
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		queryInventoryAsync(false, null, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		final Inventory inv = new Inventory();
		async("refresh inventory", () -> {
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
			int response = owned.getInt("RESPONSE_CODE");
			if (response != 0) return new IabResult(response, "Error refreshing inventory (querying owned items).");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST"), signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < data.size(); i++) {
				if (verify(data.get(i), signatures.get(i))) {
					Purchase purchase = new Purchase(data.get(i), signatures.get(i));
					inv.mPurchaseMap.put(purchase.mSku, purchase);
				} else Log.w(TAG, "Purchase signature verification FAILED, not adding: " + data.get(i));
			}
			return new IabResult(0, "Inventory refresh successful.");
		}, result -> listener.onQueryInventoryFinished(result, inv));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		flagStartAsync("launchPurchaseFlow");
		IabResult result = call("launchPurchaseFlow", () -> {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != 0) return new IabResult(response, "Unable to buy item");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
			return null;
		});
		if (result != null) {
			flagEndAsync();
			listener.onIabPurchaseFinished(result, null);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (requestCode != mRequestCode || listener == null) return false;
		mPurchaseListener = null;
		flagEndAsync();
		int response = data == null ? BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode != Activity.RESULT_OK || response != 0) {
			listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_OK ? response : USER_CANCELLED, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA"), signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		Purchase purchase;
		try {
			purchase = new Purchase(purchaseData, signature);
		} catch (Exception e) {
			listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}
		listener.onIabPurchaseFinished(verify(purchaseData, signature) ? new IabResult(0, "Success")
				: new IabResult(VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.mSku), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		async("consume", () -> {
			if (purchase == null) return new IabResult(BAD_RESPONSE, "No purchase to consume.");
			int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
			return new IabResult(response, (response == 0 ? "Successful consume of sku " : "Error consuming sku ") + purchase.mSku);
		}, result -> listener.onConsumeFinished(purchase, result));
	}

	// SHA1withRSA over the purchase JSON, checked with the app's Base64 X.509 public key.
	boolean verify(String data, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(data.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}
}
