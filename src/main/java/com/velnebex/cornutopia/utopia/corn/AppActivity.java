package com.velnebex.cornutopia.utopia.corn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.appevents.AppEventsLogger;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnebex.cornutopia.utopia.corn.util.IabBroadcastReceiver;
import com.velnebex.cornutopia.utopia.corn.util.IabHelper;
import com.velnebex.cornutopia.utopia.corn.util.IabHelper.IabAsyncInProgressException;
import com.velnebex.cornutopia.utopia.corn.util.IabResult;
import com.velnebex.cornutopia.utopia.corn.util.Inventory;
import com.velnebex.cornutopia.utopia.corn.util.Purchase;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAAccount.AccountType;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends UnityPlayerActivity implements
		IabBroadcastReceiver.IabBroadcastListener 
{
	 public static AppActivity mainActivity;
	 
	 static final String TAG = "mergefarm";
	 static final String NoadsStr="farm_noads";
	 static String purchaseItemStr;
	 static String itemID;
	 static boolean isConsumable = false;
	 static boolean paymentSuccessed = false;
	 static boolean paymentCalled = false;
	 static boolean noadChecked = false;
	 static String purchasePayload = "";
	 static boolean paymentHelperSetup = false;
	 static final int RC_REQUEST = 32167; // 支付回调requestCode
	 //TD Account
	 TDGAAccount account;	
	 private String currentTimeStr;
	 //activity结果回调
	 protected cbEvent activityResultCallback;
	 IabHelper mHelper; // 支付帮助类
	 IabBroadcastReceiver mBroadcastReceiver;
	 Inventory mInventory;
	 public static Context mainContext = null; // 用于传递给需要application context的地方(如TalkingData)
	 private FirebaseAnalytics mFirebaseAnalytics;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
	 	//调用父类的onCreate()
	 	super.onCreate(savedInstanceState);	 	

	 	mainActivity = this;
	 	
		 //初始化TD
		 mainContext = this.getApplicationContext();

	 	mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
	 	
	 	Log.d("AppActivity","AppActivity onCreate called!");
	 	
	 	TalkingDataGA.init(this, getResources().getString(R.string.TDid), getResources().getString(R.string.TDchannel));
	 	
		 //Add mergefarm payment code here
		String base64EncodedPublicKey = getResources().getString(R.string.base64EncodedPublicKey);
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Log.d("googlePayment","Problem setting up In-app Billing: " + result);
				} else {
					Log.d("googlePayment","googlePayment setting up successfully");
					paymentHelperSetup = true;
				}
				
				mBroadcastReceiver = new IabBroadcastReceiver(AppActivity.this);
				IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(mBroadcastReceiver, broadcastFilter);
			}
		});
	 }
	 
	// We're being destroyed. It's important to dispose of the helper here!
	 @Override
	 public void onDestroy() 
	 {
		super.onDestroy();
		mainActivity = null;
		Log.d("AppActivity","AppActivity onDestroy called!");
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		
		if (mHelper != null) {
			mHelper.disposeWhenFinished();
			Log.d("googlePayment","onDestroy():disposeWhenFinished called");
		}
		mHelper = null;
	 }
	 
	 //Receive activity result
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		 Log.d("AppActivity","onActivityResult called!");
		 super.onActivityResult( requestCode, resultCode, data );

		 if(resultCode == RESULT_OK && requestCode == REWARDED_VIDEO_REQUEST_CODE){
			 String type = data.getStringExtra("ENGAGEMENT_STATUS");
			 switch (type) {
				 case "CLOSE_FINISHED":
					 Log.d(TAG, "The video ad was dismissed because the user completed it");
					 rewardedVideoIntent = null;
					 //给予奖励
					 callbackToUnity("PlayVidCallBack", "1");
					 //需要重新请求
					 RequestVid("");
					 break;
				 case "CLOSE_ABORTED":
					 Log.d(TAG, "The video ad was dismissed because the user explicitly closed it");
					 rewardedVideoIntent = null;
					 callbackToUnity("PlayVidCallBack", "0");
					 RequestVid("");
					 break;
				 case "ERROR":
					 Log.d(TAG, "The video ad was dismissed error during playing");
					 rewardedVideoIntent = null;
					 callbackToUnity("PlayVidCallBack", "0");
					 RequestVid("");
					 break;
				 default:
					 break;
			 }

			 //Reset Ready to play video Ui
			 callbackToUnity("ReadyToPlayVid", "false");
		 }
		 
		 boolean ret = false;
		 if ( this.activityResultCallback != null ) {
			 try {
				 ret = this.activityResultCallback.cbEvent(requestCode, resultCode, data);
			 }catch (Exception e){
			 }
		 }
		 if(!ret){
			super.onActivityResult( requestCode, resultCode, data );
		 }
		 // Pass on the activity result to the helper for handling
		 if ( mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data) ) {
			 Log.d("googlePayment", "onActivityResult handled by IABUtil.");
		 }
	 }
	 
	 //////////////////////////////////////////////////////
	 /** 注册接受activity的结果回调到unity, 同一个消息处理函数只能保持 1 个 **/
	 public static void registerOnActivityResultCBFunc( cbEvent pcbfunc ) 
	 {
		 if(mainActivity != null) 
		 {
			 mainActivity.activityResultCallback = pcbfunc;
		 }		
	 }
	 
	 /** activity结果回调接口，返回true表示已处理 **/
	 public interface cbEvent 
	 {		 
		 boolean cbEvent( int requestCode, int resultCode, Intent data );
	 }
	 
	 // Listener that's called when we finish querying the items and subscriptions we own
	 IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		 @Override
		 public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			 Log.d("googlePayment", "Query inventory finished.");
			 
			 // 有时会晚于onDestroy()
			 if (mHelper == null)
				 return;

			 if ( result.isFailure() )
			 {
				 Log.e("googlePayment", "Query inventory result is failed:" + result);
				 return;
			 }
			 Log.d("googlePayment", "Query inventory was successful.");

			 mInventory = inventory;
			 if( mInventory != null && !noadChecked)
			 {
				 if (mInventory.hasPurchase(NoadsStr)) { //ad free
					 mainActivity.runOnUiThread(new Runnable() {
						 @Override
						 public void run() {
							 callbackToUnity("CheckNoADS","1");
							 noadChecked = true;
							 Log.d("googlePayment", "setNoadscb is called!!");
						 }
					 });
				 }
			 }
			 
			 // See if we have any coins waiting for us (that need to be consumed)
			 if(isConsumable) {
				 Log.d("googlePayment", "isConsumable is true!!");
				 Purchase diamondPurchase = inventory.getPurchase(purchaseItemStr);
				 if (diamondPurchase != null && verifyDeveloperPayload(diamondPurchase)) {
					 Log.d("googlePayment", "We have coins. Consuming it.");
					 try {
						 if (mHelper != null) {
							 mHelper.flagEndAsync();
							 mHelper.consumeAsync(inventory.getPurchase(purchaseItemStr), mConsumeFinishedListener);
						 }
					 } catch (IabAsyncInProgressException e) {
						 Log.e("googlePayment", "Error consuming coins. Another async operation in progress.");
						 return;
					 }
				 }
			 }
			 
			 
			 String payload = purchasePayload;
			 String itemSKU = purchaseItemStr;
			 try {
				 if ( mHelper != null ) mHelper.flagEndAsync();
				 if (itemSKU != null) {
					 Log.d("googlePayment", "Launching purchase flow for Coins.");
					 Log.d("googlePayment", itemSKU);
					 mHelper.launchPurchaseFlow(mainActivity, itemSKU, RC_REQUEST, mPurchaseFinishedListener, payload);
					 
				 }	
			 } catch (IabAsyncInProgressException e) {
				 Log.e("googlePayment", "Error launching purchase flow. Another async operation in progress." + e.getMessage());
				 cbAfterpay();
				 return;
			 }

			 Log.d("googlepayment", "query flow ended");
		 }
	 };	
	 
	 IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		 @Override
		 public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			 Log.d("googlePayment", "Purchase finished: " + result + ", purchase: "
					 + purchase);
			 
			 //保证没有调用onDestroy()
	       	 if (mHelper == null)  
	    	           return;
			 
			//fail to raise payment
			 if ( result.isFailure() ) {
				 Log.e("googlePayment", "Error purchasing: " + result);
				 
				 try {
					 if ( mHelper != null ) mHelper.flagEndAsync();
					 if (purchase == null) {
						 if (mInventory != null) {
							 mHelper.consumeAsync(mInventory.getPurchase(purchaseItemStr), mConsumeFinishedListener);
						 }
						 else {
							 Log.e("googlePayment", "mInventory is null!");
						 }
					 }
					 else {
						 mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					 }
				 } catch (IabAsyncInProgressException e) {
					 Log.e("googlePayment", "Error consuming coins. Another async operation in progress.");
					 cbAfterpay();
					 return;
				 }
				 cbAfterpay();
				 return;
			 }
			 
			 if (!verifyDeveloperPayload(purchase)) {
				 Log.e("googlePayment", "Error purchasing. Authenticity verification failed.");
				 cbAfterpay();
				 return;
			 }
			 
			 if ( result.isSuccess() )
			 {
				 Log.d("googlePayment", "Purchase successful.");
				 paymentSuccessed = true;
				 cbAfterpay();
				 //TD支付成功统计
				 TDGAVirtualCurrency.onChargeSuccess(currentTimeStr);

			 }
			 
			 //如果是去广告的商品
			 if(!isConsumable)
			 {
				 Log.d("googlePayment", "Purchase is noads!! Congratulating user.");
				 // bought the no ads item!
			 }
			 else {
				 Log.d("googlePayment", "Purchase is " +  purchaseItemStr + ". Starting coins consumption.");
				 try {
					 if ( mHelper != null ) mHelper.flagEndAsync();
					 mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				 } catch (IabAsyncInProgressException e) {
					 Log.e("googlePayment", "Error consuming coins. Another async operation in progress.");
					 cbAfterpay();
					 return;
				 }
			 }
			 
			 Log.d("googlePayment", "end of purchase flow!!");
		 }
	 };	 
	 
	 // Called when consumption is complete
	 IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		 @Override
		 public void onConsumeFinished(Purchase purchase, IabResult result) {
			 Log.d("googlePayment", "Consumption finished. Purchase: " + purchase + ", result: " + result);
			 
			 // if we were disposed of in the meantime, quit.
			 if (mHelper == null) return;
			 if (result.isSuccess()) {
				 Log.d("googlePayment", "Consumption successful. Provisioning.");
				 cbAfterpay();
				 
				 isConsumable = false;
				 Log.d("googlePayment", "End consumption flow.");
			 }
			 else {
				 Log.e("googlePayment", "Error while consuming: " + result);
				 cbAfterpay();
			 }
		 }
	 };
	 @Override
	 public void receivedBroadcast() {
		 Log.d("googlePayment", "Received broadcast notification. Querying inventory.");
		 try {
			 if ( mHelper != null ) mHelper.flagEndAsync();
			 mHelper.queryInventoryAsync(mQueryFinishedListener);
		 } catch (IabAsyncInProgressException e) {
			 Log.e("googlePayment", "Error querying inventory. Another async operation in progress.");
			 cbAfterpay();
		 }
	 }
	 boolean verifyDeveloperPayload(Purchase p) {
		 String payload = p.getDeveloperPayload();
		 return payload != null && payload.equals(purchasePayload);
	 }
	 
	 private void mChecknoads() {
		 try {
			 if (paymentHelperSetup)
				 mHelper.queryInventoryAsync(mQueryFinishedListener);
		 } catch (IabAsyncInProgressException e) {
			 Log.e("googlePayment", "Error querying inventory. Another async operation in progress.");
		     return;
		 }
	 }
	 
	 private void googlePayment(String itemIDInput)
	 {
		 paymentCalled = true;
		 itemID = itemIDInput;
		 String itemSKU;
		 if( itemIDInput.equals("no_ads")) {
			 isConsumable = false;
			 itemSKU = NoadsStr;
		 }
		 else
		 {
			 isConsumable = true;
			 itemSKU = "farm_diamond_level_" + itemIDInput;
		 }
		 purchaseItemStr = itemSKU;

		 List<String> additionalSkuList = new ArrayList<>();
		 additionalSkuList.add(itemSKU);
   		 
		 purchasePayload = getPayloadPrefix() + itemSKU;
		 Log.e("googlepayment","purchasePayload when googlepayment called is:" + purchasePayload);
		 try {
			 if ( mHelper != null ) {
				 mHelper.flagEndAsync();
				 mHelper.queryInventoryAsync(true, additionalSkuList, null, mQueryFinishedListener);
			 }
		 } catch (IabAsyncInProgressException e2) {
			 Log.e("googlePayment", "when click on itembuy :IabAsyncInProgressException is called-------- e is:" + e2);
			 cbAfterpay();
		 }

		 long currentTime = System.currentTimeMillis();
		 currentTimeStr = currentTime + "_" + itemSKU;

		 //TD支付统计
		 if (itemIDInput.equals("1")) {
			 TDGAVirtualCurrency.onChargeRequest(currentTimeStr, itemSKU, 30, "USD", 0.99, "GP");
		 }else if (itemIDInput.equals("2")){
			 TDGAVirtualCurrency.onChargeRequest(currentTimeStr, itemSKU, 60, "USD", 1.99, "GP");
		 }else if (itemIDInput.equals("3")){
			 TDGAVirtualCurrency.onChargeRequest(currentTimeStr, itemSKU, 150, "USD", 4.99, "GP");
		 }else if (itemIDInput.equals("4")){
			 TDGAVirtualCurrency.onChargeRequest(currentTimeStr, itemSKU, 300, "USD", 9.99, "GP");
		 }else if (itemIDInput.equals("5")){
			 TDGAVirtualCurrency.onChargeRequest(currentTimeStr, itemSKU, 600, "USD", 19.99, "GP");
		 }else if (itemIDInput.equals("6")){
			 TDGAVirtualCurrency.onChargeRequest(currentTimeStr, itemSKU, 900, "USD", 29.99, "GP");
		 }

	 }

	private String getPayloadPrefix() {
		if (account == null)
			return "mujigames_";
		return account.getAccountId() + "_";
	}
	 
	 public void cbAfterpay()
	 {
		 if(paymentCalled) {
			 Log.d("googlepayment", "itemID is " + itemID);
			 if (paymentSuccessed) {
				 Log.d("googlepayment", "payment successed callback to game");
				 callbackToUnity("BuyDiamondCallBack","1");
	         } else {
				 //没花钱不用统计
				 callbackToUnity("BuyDiamondCallBack","0");
	         }
	         paymentSuccessed = false;
		 }
		 itemID = "";
		 purchaseItemStr = "";
		 paymentCalled = false;
	 }
	 
	 //TD方法
	public void TDsetAccount(int lvl){
		account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(mainContext));
		if (account != null) {
			account.setAccountType(AccountType.ANONYMOUS);
			account.setLevel(lvl);
		}
	}

	public void TDsetMission(int missionId){
		if (account == null) {
			account = TDGAAccount.setAccount(TalkingDataGA.getDeviceId(mainContext));
			account.setLevel(missionId);
		}else {
			account.setLevel(missionId);
		}

	}

	public void TDbeginGuide(int guideId){
		TDGAMission.onBegin("newGuide_"+guideId);
	}

	public void TDfinishGuide(int guideId){
		TDGAMission.onCompleted("newGuide_"+guideId);
	}

	public void RateUsOnGP(final String entry){
		try {
			TalkingDataGA.onEvent("好评进入GP下载页:" + entry);
			Uri uri = Uri.parse(getResources().getString(R.string.GPaddress));
			Intent intent = new Intent(Intent.ACTION_VIEW,  uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}
	 //end TD方法
	 //Add mergefarm video code here
	 protected static final int REWARDED_VIDEO_REQUEST_CODE = 5679;
	 private Intent rewardedVideoIntent;
	 RequestCallback requestCallback = new RequestCallback() {
		 @Override
		 public void onAdAvailable(Intent intent) {
			 rewardedVideoIntent = intent;
			 Log.d(TAG, "Offers are available");
			 callbackToUnity("ReadyToPlayVid", "true");
		 }

		 @Override
		 public void onAdNotAvailable(AdFormat adFormat) {
			 rewardedVideoIntent = null;
			 Log.d(TAG, "No ad available");
			 callbackToUnity("ReadyToPlayVid", "false");
		 }

		 @Override
		 public void onRequestError(RequestError requestError) {
			 rewardedVideoIntent = null;
			 Log.d(
					 TAG,
					 "Something went wrong with the request: " + requestError.getDescription()
			 );
			 callbackToUnity("ReadyToPlayVid", "false");
		 }
	 };
	 
	 public void RequestVid(String itemID)
	 {
	 	if(rewardedVideoIntent == null) {
			RewardedVideoRequester.create(requestCallback).request(this);
			Log.e("AppActivity","RequestVid: called");
	 	}
	 }
	 public void PlayVid(String itemID)
	 {
		 if (rewardedVideoIntent != null) {
			 startActivityForResult(rewardedVideoIntent, REWARDED_VIDEO_REQUEST_CODE);
		 }
	 }
	 public void Pay(final String itemID)
	 {
		try {
			mainActivity.runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 mainActivity.googlePayment( itemID );
				}
			});
		} catch (Exception e) {
			Log.e("googlepayment", " type==" + e);
		}
		
	 }
	 private void restoreADS() {
		 try {
			 if (paymentHelperSetup)
				 mHelper.queryInventoryAsync(mQueryFinishedListener);
		 } catch (IabAsyncInProgressException e) {
			 Log.e("googlePayment", "Error querying inventory. Another async operation in progress.");
			 return;
		 }
	}
	
	 public void Restore()
	 {
		try {
			 mainActivity.runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 mainActivity.restoreADS();
				}
			});
		} catch (Exception e) {
			Log.e("googlepayment", " type==" + e);
		}

	 }
	 
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean exit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			new AlertDialog.Builder(AppActivity.this)
					.setTitle("Hi there!")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("Are you sure to quit CornUtopia?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									System.exit(0);
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).create().show();

			exit = true;
		}
		return exit;
	}
	
	@Override
	 protected void onResume() {
		super.onResume();
		//Init Fyber
		Fyber
				.with(getResources().getString(R.string.FyberAppId), mainActivity)
				.withSecurityToken(getResources().getString(R.string.FyberSecurityToken))
				.start();
	 }

	public void callbackToUnity(String command, String data) {
		JSONObject root = new JSONObject();
		try {
			root.put("command", command);
			root.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = root.toString();
		UnityPlayer.UnitySendMessage("GameSdkManage", command, jsonStr);
	}
	
	public void logSentFriendRequestEvent() {
		AppEventsLogger.newLogger(mainContext).logEvent("sentFriendRequest");
	}
}
