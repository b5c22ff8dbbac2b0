/*
 * Checks what AuthSDK's credential calls return after init with a fixed app id and uid. It covers
 * the token strings and their fields, OTPs per uid, the credit and the cookies and web token built
 * on it, service names for verified app ids, the QR login URL, password hashing and generated
 * contexts.
 */
package com.yy.udbauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// AuthSDK.init works once in a JVM: the first test's init stands for all of them
@RunWith(RobolectricTestRunner.class)
public class AuthSDKTest {
	private static final String APP_ID = "5060";
	private static final String UID = "1001";
	private Context context;

	@Before
	public void init() {
		context = RuntimeEnvironment.getApplication();
		// Each run sets the same ANDROID_ID before init, so the device id that the QR test decodes
		// is the same every time.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertTrue(AuthSDK.init(context, APP_ID, "app-key", "android", true, UID));
	}

	@Test
	public void initHandsItsAppIdAndUidOnToTheToken() {
		assertEquals("uid=1001&appid=5060&biz=5060&expire=2", AuthSDK.getToken(APP_ID));
	}

	@Test
	public void credentialCallsFollowTheirArgumentsAndTheCredit() {
		// getTokenB gives expire=0 where getToken gives 2. getToken2's second argument replaces
		// appid while biz keeps the app id, and a passport adds its own field.
		assertEquals("uid=1001&appid=5060&biz=5060&expire=0", new String(AuthSDK.getTokenB(APP_ID)));
		assertEquals("uid=1001&appid=game&biz=5060&expire=2", AuthSDK.getToken2(APP_ID, "game"));
		assertEquals("uid=1001&appid=5060&biz=5060&passport=alice&expire=2", AuthSDK.getTokenByPassport("alice", APP_ID));
		// Leaving out the uid gives the OTP of init's uid; a different uid gives a different OTP.
		assertEquals(AuthSDK.getOTP("svc"), AuthSDK.getOTP("svc", UID));
		assertNotEquals(AuthSDK.getOTP("svc", UID), AuthSDK.getOTP("svc", "1002"));

		String credit = AuthSDK.getCredit(UID);
		assertFalse(credit.isEmpty());
		// Only init's uid has a credit; any other uid gets empty text. The cookies pair the uid
		// with that credit.
		assertEquals("", AuthSDK.getCredit("1002"));
		assertEquals("yyuid=1001; udb_c=" + credit, new String(AuthSDK.getYYCookies()));
		String webToken = AuthSDK.getWebToken();

		// Clearing the credit empties it and changes the web token from what was read before.
		AuthSDK.clearCredit(UID);
		assertEquals("", AuthSDK.getCredit(UID));
		assertNotEquals(webToken, AuthSDK.getWebToken());
	}

	@Test
	public void serviceNameAnswersOnlyForVerifiedAppids() {
		// An app id gets a service name only after insertVerifyAppid; before that the name is
		// empty.
		assertEquals("", AuthSDK.getSrvNameByUri("7070"));
		AuthSDK.insertVerifyAppid("7070");
		assertEquals("udbsrv_7070", AuthSDK.getSrvNameByUri("7070"));
	}

	@Test
	public void qrLoginUrlCarriesTheDeviceId() {
		String url = AuthSDK.getQRLoginURL(APP_ID, "android", null, true);
		String prefix = "https://login.example/open/qrcode/init.do?encryptType=1&appid=5060&clientType=android&devmsg=";
		assertTrue(url, url.startsWith(prefix));
		// The devmsg part of the URL decodes to the same id that AUtils.getDeviceId gives.
		assertEquals(AUtils.getDeviceId(context), AuthSDK.decodeQRLoginData(url.substring(prefix.length())));
	}

	@Test
	public void passwordSha1AndGeneratedContexts() {
		// The expected value is the SHA-1 of the password in lower-case hex. Each generated
		// context starts with the app id and differs from the one before it.
		assertEquals("5bc321d213e91c51bdc9f308e3206873acf1293f", AuthSDK.getPasswdSha1("password"));
		String first = AuthSDK.generateContext();
		assertTrue(first.startsWith(APP_ID));
		assertNotEquals(first, AuthSDK.generateContext());
	}
}
