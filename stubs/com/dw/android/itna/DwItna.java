/*
 * Stand-in for YY's anti-fraud library, which can't be had: it answers with
 * the SHA-256 digest of the app's package name and the bytes it is given.
 */
package com.dw.android.itna;

import android.content.Context;

import java.security.MessageDigest;

public class DwItna {
	public static byte[] exec(Context context, byte[] data) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(context.getPackageName().getBytes());
			return digest.digest(data);
		} catch (Exception e) {
			return null;
		}
	}
}
