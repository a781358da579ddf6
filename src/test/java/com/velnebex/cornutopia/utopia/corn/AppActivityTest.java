package com.velnebex.cornutopia.utopia.corn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.tendcloud.tenddata.TalkingDataGA;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	static final String PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED", QUERY = "getPurchases com.velnebex.cornutopia.utopia.corn inapp";
	ActivityController<AppActivity> app = Launcher.launch();
	AppActivity activity = app.get();

	// Lets the billing helper's service calls finish and their answers reach the main thread.
	static void settle() throws InterruptedException {
		do {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(5);
		} while (Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("IabHelper")) || !shadowOf(getMainLooper()).isIdle());
	}

	static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(entry -> entry.msg).collect(Collectors.toList());
	}

	static String unity(String command, String data) {
		return "GameSdkManage." + command + " {\"command\":\"" + command + "\",\"data\":\"" + data + "\"}";
	}

	void answerPurchaseScreen() throws InterruptedException {
		IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AppActivity.RC_REQUEST, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
		settle();
	}

	@Test
	public void launchStartsAnalyticsBillingAndFyberAndDestroyReleasesThem() {
		assertTrue(log("TalkingData").contains("init " + activity.getString(R.string.TDid) + " " + activity.getString(R.string.TDchannel)));
		assertTrue(log("googlePayment").contains("googlePayment setting up successfully"));
		assertTrue(log("Fyber").contains("start " + activity.getString(R.string.FyberAppId)));
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		assertTrue(host.hasReceiverForIntent(new Intent(PURCHASES_UPDATED)));
		app.destroy();
		assertFalse(host.hasReceiverForIntent(new Intent(PURCHASES_UPDATED)));
		assertEquals(1, host.getUnboundServiceConnections().size());
	}

	@Test
	public void payLaunchesPurchaseScreenAndUnpaidAnswerGivesZero() throws Exception {
		activity.Pay("1");
		settle();
		assertTrue(log("PlayStore").contains(QUERY));
		assertTrue(log("PlayStore").contains("getBuyIntent com.velnebex.cornutopia.utopia.corn farm_diamond_level_1 inapp payload mujigames_farm_diamond_level_1"));
		assertTrue(log("TalkingData").stream().anyMatch(line -> line.endsWith("_farm_diamond_level_1 farm_diamond_level_1 30.0 USD 0.99 GP")));
		assertFalse(activity.mHelper.handleActivityResult(AppActivity.REWARDED_VIDEO_REQUEST_CODE, Activity.RESULT_OK, null));
		answerPurchaseScreen();
		assertEquals(List.of(unity("BuyDiamondCallBack", "0")), log("UnityPlayer"));
	}

	@Test
	public void paidPurchaseWithoutValidSignatureIsRefusedAndConsumed() throws Exception {
		Launcher.store.paid = true;
		activity.Pay("no_ads");
		settle();
		assertTrue(log("PlayStore").contains("getBuyIntent com.velnebex.cornutopia.utopia.corn farm_noads inapp payload mujigames_farm_noads"));
		answerPurchaseScreen();
		assertTrue(log("googlePayment").stream().anyMatch(line -> line.contains("Signature verification failed for sku farm_noads")));
		assertTrue(log("PlayStore").stream().anyMatch(line -> line.startsWith("consumePurchase")));
		assertEquals(List.of(unity("BuyDiamondCallBack", "0")), log("UnityPlayer"));
	}

	@Test
	public void restoreLeavesOutAnUnsignedNoAds() throws Exception {
		Launcher.store.paid = true;
		Launcher.store.getBuyIntent(3, activity.getPackageName(), AppActivity.NoadsStr, "inapp", "");
		activity.Restore();
		settle();
		assertTrue(log("PlayStore").contains(QUERY));
		assertTrue(log("IabHelper").stream().anyMatch(line -> line.contains("verification FAILED")));
		assertFalse(log("UnityPlayer").stream().anyMatch(line -> line.contains("CheckNoADS")));
	}

	@Test
	public void restoreWhilePaymentQueriesIsRefusedAsInProgress() throws Exception {
		activity.Pay("2");
		activity.Restore();
		assertTrue(log("googlePayment").contains("Error querying inventory. Another async operation in progress."));
		settle();
	}

	@Test
	public void purchasesUpdatedBroadcastQueriesInventory() throws Exception {
		activity.sendBroadcast(new Intent(PURCHASES_UPDATED));
		settle();
		assertTrue(log("googlePayment").contains("Received broadcast notification. Querying inventory."));
		assertTrue(log("PlayStore").contains(QUERY));
	}

	@Test
	public void rewardedVideoRewardsOnlyAFinishedVideoAndRequestsAgain() {
		activity.RequestVid("");
		shadowOf(getMainLooper()).idle();
		assertEquals(List.of(unity("ReadyToPlayVid", "true")), log("UnityPlayer"));
		for (String[] answer : new String[][] {{"CLOSE_FINISHED", "1"}, {"CLOSE_ABORTED", "0"}, {"ERROR", "0"}}) {
			activity.PlayVid("");
			IntentForResult video = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(AppActivity.REWARDED_VIDEO_REQUEST_CODE, video.requestCode);
			shadowOf(activity).receiveResult(video.intent, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", answer[0]));
			List<String> sent = log("UnityPlayer");
			assertEquals(List.of(unity("PlayVidCallBack", answer[1]), unity("ReadyToPlayVid", "false")), sent.subList(sent.size() - 2, sent.size()));
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(4, log("Fyber").stream().filter(line -> line.equals("request rewarded video")).count());
	}

	@Test
	public void talkingDataAccountLevelsGuidesAndPayload() throws Exception {
		activity.TDsetAccount(5);
		activity.TDsetMission(7);
		activity.TDbeginGuide(2);
		activity.TDfinishGuide(2);
		String id = TalkingDataGA.getDeviceId(activity);
		assertEquals(List.of("setAccount " + id, "setAccountType " + id + " ANONYMOUS", "setLevel " + id + " 5", "setLevel " + id + " 7",
				"mission onBegin newGuide_2", "mission onCompleted newGuide_2"), log("TalkingData").subList(1, 7));
		activity.Pay("3");
		settle();
		assertTrue(log("PlayStore").stream().anyMatch(line -> line.endsWith("payload " + id + "_farm_diamond_level_3")));
	}

	@Test
	public void rateUsLogsTheEntryAndOpensTheStorePageOnlyWhenSomethingResolvesIt() {
		activity.RateUsOnGP("shop");
		assertEquals("onEvent 好评进入GP下载页:shop", log("TalkingData").get(1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
		activity.RateUsOnGP("shop");
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(activity.getString(R.string.GPaddress), page.getDataString());
	}

	@Test
	public void backKeyAsksBeforeQuittingAndNoCancels() {
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure to quit CornUtopia?", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void registeredCallbackReceivesActivityResults() {
		List<Integer> requestCodes = new ArrayList<>();
		AppActivity.registerOnActivityResultCBFunc((requestCode, resultCode, data) -> requestCodes.add(requestCode));
		activity.onActivityResult(42, Activity.RESULT_OK, null);
		assertEquals(List.of(42), requestCodes);
	}

	@Test
	public void sentFriendRequestEventReachesFacebook() {
		activity.logSentFriendRequestEvent();
		assertEquals(List.of("logEvent sentFriendRequest"), log("AppEventsLogger"));
	}
}
