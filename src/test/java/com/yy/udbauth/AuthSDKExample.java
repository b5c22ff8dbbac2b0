/*
 * Runs the SDK's main calls once after init and prints each result so the output can be read by
 * hand. Nothing is asserted, so only an exception fails it.
 */
package com.yy.udbauth;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part, run under Robolectric: mvn -B test -Dtest=AuthSDKExample
 */
@RunWith(RobolectricTestRunner.class)
public class AuthSDKExample {
	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		// An ANDROID_ID is set before init so that a device id can be derived from it.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1e77b04d21");

		boolean initOK = AuthSDK.init(context, "example_app", "example_key", "android_phone", true, "50001234");
		System.out.println("initOK:        " + initOK);
		System.out.println("token:         " + AuthSDK.getToken("example_app"));
		System.out.println("OTP:           " + AuthSDK.getOTP("example_service"));
		System.out.println("credit:        " + AuthSDK.getCredit("50001234"));

		String url = AuthSDK.getQRLoginURL("example_app", "android", null, false);
		System.out.println("QR login URL:  " + url);
		// The text after devmsg=, which is seven characters long, is the encoded device data; it
		// is decoded here back to readable form.
		System.out.println("devmsg:        " + AuthSDK.decodeQRLoginData(url.substring(url.indexOf("devmsg=") + 7)));
		System.out.println("password SHA1: " + AuthSDK.getPasswdSha1("example password"));
		System.out.println("context:       " + AuthSDK.generateContext());
	}
}
