/*
 * Checks that, after init, a connectivity change is pushed to the native side. With no active
 * network, the CONNECTIVITY_CHANGE broadcast must lead to an AuthJNI log entry reporting
 * NET_CLOSE.
 */
package com.yy.udbauth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CarrierTypeTest {
	@Test
	public void connectivityChangeAfterInitPushesTheCarrierType() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(AuthSDK.init(context, "5060", "app-key", "android", true, "1001"));

		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Broadcasts are delivered on the main looper, so the looper is run until idle before the
		// log is read.
		shadowOf(Looper.getMainLooper()).idle();

		boolean pushed = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AuthJNI")) {
			// The message must match exactly, trailing space included; a single matching entry is
			// enough.
			pushed |= item.msg.equals("setCarrierType " + AUtils.CarrierType.NET_CLOSE + " ");
		}
		assertTrue(pushed);
	}
}
