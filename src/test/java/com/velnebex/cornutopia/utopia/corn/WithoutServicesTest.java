package com.velnebex.cornutopia.utopia.corn;

import static android.os.Looper.getMainLooper;
import static com.velnebex.cornutopia.utopia.corn.AppActivityTest.log;
import static com.velnebex.cornutopia.utopia.corn.AppActivityTest.unity;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// AppActivity created with no Play Store to bind and not yet resumed, so Fyber is not started.
@RunWith(RobolectricTestRunner.class)
public class WithoutServicesTest {
	AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().get();

	@Test
	public void billingSetupAndInventoryQueriesFailWithoutCrashing() throws Exception {
		shadowOf(getMainLooper()).idle();
		assertTrue(log("googlePayment").get(0).startsWith("Problem setting up In-app Billing"));
		activity.sendBroadcast(new Intent(AppActivityTest.PURCHASES_UPDATED));
		AppActivityTest.settle();
		assertTrue(log("googlePayment").contains("Query inventory result is failed:IabResult: Billing service unavailable on device. (response: 3)"));
	}

	@Test
	public void videoRequestBeforeFyberStartsIsNotReady() {
		activity.RequestVid("");
		shadowOf(getMainLooper()).idle();
		assertEquals(java.util.List.of(unity("ReadyToPlayVid", "false")), log("UnityPlayer"));
	}
}
