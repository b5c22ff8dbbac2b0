/*
 * Static helpers that describe this client and its device: a hex SHA-1 of a password, an integer
 * code for the shape of a username, checks for declared or resolvable activities, and network,
 * GPS, SIM, carrier, package and Build details. Most methods catch failures and return a fallback
 * such as null, "", false, "-1", "-1|error" or NET_UNKNOW instead of throwing. The device id and
 * device info are computed once through VirtualDevice and kept in static fields. getCarrierType
 * builds its answer from isNetworkAvailable, isWIFIConnected and getNetSpeedType, checking them in
 * a fixed order.
 */
package com.yy.udbauth;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.yy.secure.deviceidentifiertest.VirtualDevice;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AUtils {

	/**
	 * Returns the 40-character lowercase hex SHA-1 of the password's bytes in the platform default
	 * charset, or null if hashing fails. A null argument also throws inside the try, so it gives
	 * null too.
	 */
	public static String getPasswdSha1(String passwdClear) {
		MessageDigest digester;
		try {
			digester = MessageDigest.getInstance("sha-1");
			byte[] passwdBytes = passwdClear.getBytes();

			// For an empty password update is skipped, so the result is the SHA-1 of zero bytes.
			if (passwdBytes.length > 0)
				digester.update(passwdBytes, 0, passwdBytes.length);

			byte[] digest = digester.digest();

			// convert to hex string
			byte[] HEX_CHARS =
					"0123456789abcdef".getBytes();

			byte digest_char[] = new byte[40];

			// SHA-1 always yields 20 bytes, and each byte becomes two hex chars. Masking with 0xf0
			// keeps the sign-extended byte in 0..240, so the shift gives an index in 0..15. For
			// example, byte 0xAB gives 10 ('a') and then 0xB ('b').
			for (int i = 0; i < 20; i++) {
				// convert high 4 bits
				digest_char[2 * i] = HEX_CHARS[(digest[i] & 0xf0) >> 4];
				// convert low 4 bits
				digest_char[2 * i + 1] = HEX_CHARS[digest[i] & 0xf];
			}

			return new String(digest_char);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Tests run in order and the first match wins. Null or empty gives 9. Exactly 11 digits
	 * starting with "1" (e.g. "13800000000"), or any all-digit string starting with "00", gives 3.
	 * Any other all-digit string gives 2. Text containing "@" gives 1, and all other text gives 0.
	 */
	public static int getType(String username) {

		if (username == null || username.length() <= 0)
			return 9;

		if (TextUtils.isDigitsOnly(username) && username.length() == 11
				&& username.startsWith("1"))
			return 3;

		if (TextUtils.isDigitsOnly(username) && username.startsWith("00"))
			return 3;

		if (TextUtils.isDigitsOnly(username))
			return 2;

		if (username.contains("@"))
			return 1;

		if (username.length() >= 1)
			return 0;

		return 9;
	}

	/**
	 * Looks the class up as a component of this app's own package. getActivityInfo throws when it
	 * is not declared, and that becomes false.
	 */
	public static boolean isActivityDeclared(Context context,
												   Class<? extends Activity> a) {
		if (context == null || a == null)
			return false;

		try {
			PackageManager pm = context.getPackageManager();
			ComponentName componentName = new ComponentName(
					context.getPackageName(), a.getName());
			pm.getActivityInfo(componentName, 0);
		} catch (Exception x) {
			return false;
		}
		return true;
	}

	/**
	 * True when at least one installed activity resolves the intent; any PackageManager failure
	 * gives false.
	 */
	public static boolean isActivityExist(Context ctx, Intent i) {
		if (ctx == null || i == null)
			return false;

		try {
			PackageManager pm = ctx.getPackageManager();
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(i, 0);
			return (resolveInfos.size() != 0);
		} catch (Exception x) {
			return false;
		}

	}

	/**
	 * Formats the current time in the device's default time zone and locale.
	 */
	public static String getSystemTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
				.format(new Date());
	}

	/**
	 * Filled lazily by getDeviceId and getDeviceInfo. A null or thrown result leaves the field
	 * null, so the next call builds a VirtualDevice and tries again.
	 */
	private static String sDeviceId;
	private static String sDeviceInfo;

	public static String getDeviceId(Context context) {
		try {
			if (null == sDeviceId) {
				VirtualDevice virtualDevice = new VirtualDevice(context);
				sDeviceId = virtualDevice.getDeviceID(context);
			}

			return sDeviceId;
		} catch (Throwable e) {
			e.printStackTrace();

		}

		return null;
	}

	public static String getDeviceInfo(Context context) {
		try {
			if (null == sDeviceInfo) {
				VirtualDevice virtualDevice = new VirtualDevice(context);
				sDeviceInfo = virtualDevice.getDeviceInfo(context);
			}
			return sDeviceInfo;
		} catch (Throwable e) {
			e.printStackTrace();

		}
		return null;
	}

	public static String getIMEI(Context ctx) {
		if (null == ctx)
			return "";

		return "";
	}

	public static String getMacAddress(Context ctx) {
		if (null == ctx)
			return "";

		return "";
	}

	/**
	 * Operator precedence makes this isConnected() OR (isAvailable() AND
	 * isConnectedOrConnecting()). When there is no active network the result is false.
	 */
	public static boolean isNetworkAvailable(Context ctx) {
		if (null == ctx)
			return false;

		try {
			ConnectivityManager cm = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null)
				return false;
			return ni.isConnected() || ni.isAvailable()
					&& ni.isConnectedOrConnecting();
		} catch (Throwable e) {
			return false;
		}

	}

	/**
	 * True only when the active network is Wi-Fi; any failure gives false.
	 */
	public static boolean isWIFIConnected(Context ctx) {
		if (null == ctx)
			return false;

		try {
			ConnectivityManager connectMgr = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = connectMgr.getActiveNetworkInfo();
			if (nInfo != null && nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable e) {

		}

		return false;
	}

	/**
	 * Same check as isWIFIConnected, but for the mobile network type.
	 */
	public static boolean isMobileConnected(Context ctx) {
		if (null == ctx)
			return false;

		try {
			ConnectivityManager connectMgr = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = connectMgr.getActiveNetworkInfo();
			if (nInfo != null
					&& nInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				return true;
			} else {
				return false;
			}
		} catch (Throwable e) {

		}

		return false;
	}

	/**
	 * to check if GPS is enabled in user settings
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isGpsEnabled(Context context) {
		if (null == context)
			return false;
		boolean gpsEnabled = false;

		try {
			LocationManager lm = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// getProviders(true) lists only enabled providers, so finding the GPS provider name
			// there means GPS is switched on.
			final List<String> accessibleProviders = lm.getProviders(true);
			for (String name : accessibleProviders) {
				if (LocationManager.GPS_PROVIDER.equalsIgnoreCase(name)) {
					gpsEnabled = true;
					return gpsEnabled;
				}
			}
		} catch (Throwable t) {
			return false;
		}

		return gpsEnabled;
	}

	/**
	 * Returns "type|typeName" of the active network. A null context or no active network throws
	 * inside the try and gives "-1|error".
	 */
	public static String getNetworkType(Context ctx) {
		try {
			ConnectivityManager connectMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = connectMgr.getActiveNetworkInfo();
			return nInfo.getType() + "|" + nInfo.getTypeName();
		} catch (Throwable t) {

		}
		return "-1|error";
	}

	/**
	 * Reads the mobile country code from the current resource configuration; any failure gives
	 * "-1".
	 */
	public static String getMCC(Context context) {
		try {
			return Integer.toString(context.getResources()
					.getConfiguration().mcc);
		} catch (Throwable t) {

		}
		return "-1";
	}

	public static String getMNC(Context context) {
		try {
			return Integer.toString(context.getResources()
					.getConfiguration().mnc);
		} catch (Throwable t) {

		}
		return "-1";
	}

	/**
	 * Codes returned by getCarrierType.
	 */
	public interface CarrierType {
		// 网络未连接
		static final int NET_CLOSE = 1;
		// 未知
		static final int NET_UNKNOW = 2;
		// 局域网
		static final int NET_LAN = 3;
		// wifi
		static final int NET_WIFI = 4;
		// 联通2G
		static final int NET_UNION_2G = 5;
		// 联通3G
		static final int NET_UNION_3G = 6;
		// 联通4G
		static final int NET_UNION_4G = 7;
		// 移动2G
		static final int NET_MOBILE_2G = 8;
		// 移动3G
		static final int NET_MOBILE_3G = 9;
		// 移动4G
		static final int NET_MOBILE_4G = 10;
		// 电信2G
		static final int NET_TELECOM_2G = 11;
		// 电信3G
		static final int NET_TELECOM_3G = 12;
		// 电信4G
		static final int NET_TELECOM_4G = 13;
	}

	/**
	 * Returns at the first match: no network gives NET_CLOSE, Wi-Fi enabled and active gives
	 * NET_WIFI, and active Ethernet gives NET_LAN. Next, a SIM that is not ready gives NET_UNKNOW.
	 * Otherwise the SIM operator code picks the carrier family, and getNetSpeedType picks 2G, 3G
	 * or 4G within it. Any exception gives NET_UNKNOW.
	 */
	public static int getCarrierType(Context context) {
		if (null == context)
			return CarrierType.NET_UNKNOW;

		try {
			if (!isNetworkAvailable(context)) {
				return CarrierType.NET_CLOSE;
			}

			WifiManager wifiManager = (WifiManager) context
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);

			// The Wi-Fi radio must be enabled and Wi-Fi must also be the active network; an
			// enabled radio alone falls through.
			if (null != wifiManager
					&& wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
					&& isWIFIConnected(context)) {
				return CarrierType.NET_WIFI;
			}

			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = connectMgr.getActiveNetworkInfo();
			if (nInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {// 此值为9.
				return CarrierType.NET_LAN;
			}

			// telephonymgr
			TelephonyManager phoneMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String simOperator = phoneMgr.getSimOperator();
			int simState = phoneMgr.getSimState();

			// The operator code is only checked with a ready SIM.
			if (simState != TelephonyManager.SIM_STATE_READY) {
				return CarrierType.NET_UNKNOW;
			}

			// 46000、46002、46007是中国移动
			// 46001、46006是中国联通
			// 46003、46005是中国电信
			if (simOperator.equals("46000") || simOperator.equals("46002")
					|| simOperator.equals("46007")
					|| simOperator.equals("46020")) {
				// A speed code outside 1..3 (getNetSpeedType returns 0) ends in NET_UNKNOW here,
				// and the same holds in the other two carrier branches.
				int netSpeedType = getNetSpeedType(connectMgr);
				if (netSpeedType == 1) {
					return CarrierType.NET_MOBILE_2G;
				} else if (netSpeedType == 2) {
					return CarrierType.NET_MOBILE_3G;
				} else if (netSpeedType == 3) {
					return CarrierType.NET_MOBILE_4G;
				}

				return CarrierType.NET_UNKNOW;

			} else if (simOperator.equals("46001")
					|| simOperator.equals("46006")) {
				int netSpeedType = getNetSpeedType(connectMgr);
				if (netSpeedType == 1) {
					return CarrierType.NET_UNION_2G;
				} else if (netSpeedType == 2) {
					return CarrierType.NET_UNION_3G;
				} else if (netSpeedType == 3) {
					return CarrierType.NET_UNION_4G;
				}
				return CarrierType.NET_UNKNOW;

			} else if (simOperator.equals("46003")
					|| simOperator.equals("46005")) {
				// ChinaTelecom
				int netSpeedType = getNetSpeedType(connectMgr);
				if (netSpeedType == 1) {
					return CarrierType.NET_TELECOM_2G;
				} else if (netSpeedType == 2) {
					return CarrierType.NET_TELECOM_3G;
				} else if (netSpeedType == 3) {
					return CarrierType.NET_TELECOM_4G;
				}

				return CarrierType.NET_UNKNOW;
			}

			// Any operator code not listed above gives NET_UNKNOW.
			return CarrierType.NET_UNKNOW;
		} catch (Exception ex) {
			return CarrierType.NET_UNKNOW;
		}
	}

	/**
	 * The mobile network's state gates the check, but the subtype is read from the active network.
	 * Returns 0 in four cases: there is no mobile NetworkInfo, the mobile state is neither
	 * CONNECTED nor CONNECTING, the subtype is not recognised, or anything throws.
	 */
	private static int getNetSpeedType(ConnectivityManager connectMgr) {
		try {

			NetworkInfo info = connectMgr.getActiveNetworkInfo();
			NetworkInfo mobileInfo = connectMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (null == mobileInfo)
				return 0;

			State mobileState = mobileInfo.getState();
			String strSubTypeName = mobileInfo.getSubtypeName();

			if (null == mobileState) {
				return 0;
			}

			if (mobileState == State.CONNECTED
					|| mobileState == State.CONNECTING) {
				int nSubType = info.getSubtype();
				switch (nSubType) {
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_IDEN:
					case TelephonyManager.NETWORK_TYPE_EDGE:
						// 2G
						return 1;
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
						// 3G
						return 2;
					case TelephonyManager.NETWORK_TYPE_LTE:
						// 4G
						return 3;
					default:
						// Subtypes not in the cases above still count as 3G when the mobile
						// subtype name matches one of these, ignoring case, so "wcdma" gives 2.
						if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
								|| strSubTypeName.equalsIgnoreCase("WCDMA")
								|| strSubTypeName.equalsIgnoreCase("CDMA2000")) {
							return 2;
						} else {
							return 0;
						}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getLibList(Context context) {// 获取安装包里so名称列表，以","分隔
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES);
			// If listFiles returns null, the loop throws, and the catch turns that into "". Each
			// name is followed by a comma, e.g. "liba.so,libb.so,".
			String filepath = appInfo.nativeLibraryDir;
			File[] files = new File(filepath).listFiles();
			StringBuilder liblist_str = new StringBuilder();
			for (File file : files) {
				liblist_str.append(file.getName()).append(",");
			}
			return liblist_str.toString();
		} catch (Throwable t) {

		}
		return "";
	}

	/**
	 * Builds "package(versionName)", e.g. "pkg(1.2.3)"; any failure gives "".
	 */
	public static String getPackageAndVersion(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			StringBuilder pckgAndVer = new StringBuilder();
			pckgAndVer.append(packInfo.packageName).append("(")
					.append(packInfo.versionName).append(")");
			return pckgAndVer.toString();
		} catch (Throwable t) {

		}
		return "";
	}

	/**
	 * Returns the label of the named installed package, or "" for null arguments or a failed
	 * lookup.
	 */
	public static String getAppName(Context ctx, String pkg) {
		if (null == ctx || null == pkg)
			return "";

		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(pkg,
					PackageManager.GET_META_DATA);
			CharSequence appname = pm.getApplicationLabel(ai);
			return appname.toString();
		} catch (Exception e) {
			return "";
		}
	}

	// 版本比较
	public static int compareVersion(String v1, String v2) {
		// A null version sorts below any non-null one, and two nulls are equal.
		if (v1 == null && v2 == null) {
			return 0;
		} else if (v1 != null && v2 == null) {
			return 1;
		} else if (v1 == null) {
			return -1;
		}

		if (v1.equals(v2)) {
			return 0;
		}

		try {
			// Dot-separated segments are compared as ints, left to right, so "1.10" vs "1.9" gives
			// 1. A segment is parsed only when reached, so "1.x" vs "2.x" gives -1 without ever
			// reading "x".
			String[] a1 = v1.split("\\.");
			String[] a2 = v2.split("\\.");

			int i = 0;
			for (; i < a1.length && i < a2.length; i++) {
				int i1 = Integer.parseInt(a1[i]);
				int i2 = Integer.parseInt(a2[i]);

				if (i1 > i2) {
					return 1;
				} else if (i1 < i2) {
					return -1;
				}
			}

			// When all shared segments match, the version with more segments is greater, so
			// "1.2.0" vs "1.2" gives 1.
			if (a1.length > i) {
				return 1;
			} else if (a2.length > i) {
				return -1;
			} else {
				return 0;
			}
		} catch (NumberFormatException e) {
			// A segment that is not a number, such as "2b", makes the whole comparison fall back
			// to String.compareTo. That may return any int, not only -1, 0 or 1.
			return v1.compareTo(v2);
		}
	}

	/**
	 * Returns the named package's versionName, or "" for null arguments or a failed lookup.
	 */
	public static String getAppVersionName(Context ctx, String pkg) {
		if (null == ctx || null == pkg)
			return "";

		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo info = pm.getPackageInfo(pkg, 0);
			return info.versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Gives "widthxheight" in pixels, e.g. "1080x1920". A null context gives "unknown".
	 */
	public static String getScreenSize(Context ctx) {
		if (ctx == null)
			return "unknown";

		int w = ctx.getResources().getDisplayMetrics().widthPixels;
		int h = ctx.getResources().getDisplayMetrics().heightPixels;
		return String.format(Locale.getDefault(), "%dx%d", w, h);
	}

	public static int getOSVersion() {// android API版本
		return Build.VERSION.SDK_INT;
	}

	/**
	 *
	 * @return Build.VERSION.RELEASE
	 */
	public static String getOSVersionName() {// android系统的版本名称,eg:6.0.1
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {// 设备型号，如：SCL-AL00、SM-G920L
		return Build.MODEL;
	}

	public static String getDeviceProduct() {// 设备制造商和对应设备型号，如：SCL-AL00、SM-G900L
		return Build.PRODUCT;
	}

	public static String getDeviceManufacturer() {// 设备制造商，如：HUAWEI、Samsung、Sony等
		return Build.MANUFACTURER;
	}

	public static String getDeviceHardware() {// 设备硬件名称，如：scl-al00
		return Build.HARDWARE;
	}

	public static String getDeviceBoard() {// 主板名称，如：scl_u01

		return Build.BOARD;
	}

	public static String getBootloader() {// bootloader版本号，如：C203B381

		return Build.BOOTLOADER;
	}

}
