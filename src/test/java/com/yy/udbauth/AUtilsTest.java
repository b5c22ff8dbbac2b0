/*
 * Checks three AUtils helpers under Robolectric: how getType sorts user names into numeric kinds,
 * how compareVersion orders dotted version strings, and how getCarrierType reads the connectivity,
 * wifi and telephony services. Shadows set the active network, the wifi switch and the SIM for the
 * last helper.
 */
package com.yy.udbauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AUtilsTest {
	@Test
	public void getTypeClassifiesUserNames() {
		// The cases map inputs to kinds: empty text gives 9, an eleven-digit string starting with
		// 1 or text starting with 0086 gives 3, an eleven-digit string starting with 2 gives 2,
		// text with an at sign gives 1, and anything else gives 0.
		assertEquals(9, AUtils.getType(""));
		assertEquals(3, AUtils.getType("13800138000"));
		assertEquals(3, AUtils.getType("008613800"));
		assertEquals(2, AUtils.getType("23800138000"));
		assertEquals(1, AUtils.getType("user@example.com"));
		assertEquals(0, AUtils.getType("user_1"));
	}

	@Test
	public void compareVersionOrdersNumericPartsThenLengthElseText() {
		// Parts compare as numbers, so 10 beats 9; with an equal prefix the longer string wins
		// even when its extra part is 0; two nulls are equal; a part that isn't a number falls
		// back to a text comparison, so b beats a.
		assertEquals(1, AUtils.compareVersion("1.10", "1.9"));
		assertEquals(-1, AUtils.compareVersion("1.2", "1.2.1"));
		assertEquals(1, AUtils.compareVersion("1.2.0", "1.2"));
		assertEquals(0, AUtils.compareVersion(null, null));
		assertTrue(AUtils.compareVersion("1.b", "1.a") > 0);
	}

	@Test
	public void getCarrierTypeFollowsNetworkWifiAndSim() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(AUtils.CarrierType.NET_CLOSE, AUtils.getCarrierType(context));

		NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		// The LTE network is set both as the active network and as the TYPE_MOBILE entry, so the
		// outcome doesn't depend on which of the two lookups getCarrierType makes.
		shadowOf(cm).setActiveNetworkInfo(lte);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, lte);
		wifi.setWifiEnabled(true);
		// A ready SIM with this operator code, together with the active LTE network, is what
		// yields NET_UNION_4G.
		shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(phone).setSimOperator("46001");
		// wifi is on but not connected: the data goes over the mobile network
		assertEquals(AUtils.CarrierType.NET_UNION_4G, AUtils.getCarrierType(context));

		// Once the active network is wifi the result is NET_WIFI, although the mobile entry and
		// the SIM are unchanged.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(AUtils.CarrierType.NET_WIFI, AUtils.getCarrierType(context));
	}
}
