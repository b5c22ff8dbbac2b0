/*
 * Stand-in for YY's device-identifier library, which can't be had: the
 * device id is derived from Settings.Secure.ANDROID_ID (null where the
 * device has none), the device info from Build's fields.
 */
package com.yy.secure.deviceidentifiertest;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class VirtualDevice {
	public VirtualDevice(Context context) {
	}

	public String getDeviceID(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null || androidId.length() == 0)
			return null;

		return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
	}

	public String getDeviceInfo(Context context) {
		return Build.BRAND + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT;
	}
}
