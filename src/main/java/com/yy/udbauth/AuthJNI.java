/*
 * Java side of a native auth library, held in one instance created when the class loads.
 * loadLibrary loads "yyprotolitesdk", and initLibrary then runs the native loadlib followed by
 * init, only until one attempt succeeds. Static native methods carry requests, responses, network
 * state, tokens, OTPs and credentials. Outgoing data and UI events go through sendData and
 * sendEvent to a registered IUdbAuthCallback.
 */
package com.yy.udbauth;

import com.dw.android.itna.DwItna;
import com.yy.udbauth.log.ALog;

public class AuthJNI {
	private static AuthJNI sAuthJNI = new AuthJNI();
	/**
	 * Set only by initLibrary. Once it is true, later calls return at once without running init
	 * again.
	 */
	private boolean initSuccess = false;
	private IUdbAuthCallback mIUdbAuthCallback;

	static AuthJNI instance() {
		return sAuthJNI;
	}

	protected void loadLibrary() {
		try {
			// Locking on the class keeps concurrent loads from overlapping.
			synchronized (AuthJNI.class) {
				System.loadLibrary("yyprotolitesdk");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * init runs only when the native loadlib reports true. A false result, or any throwable (such
	 * as UnsatisfiedLinkError when the library was not loaded first), leaves initSuccess false so
	 * a later call can retry.
	 */
	protected boolean initLibrary(final int authThread, final int version, final byte[] filePath) {
		try {
			if (initSuccess) {
				return initSuccess;
			}

			initSuccess = loadlib();
			if (initSuccess) {
				init(authThread, version, filePath);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			initSuccess = false;
		}

		return initSuccess;
	}

	protected boolean initSuccess() {
		return initSuccess;
	}

	protected void setIUdbAuthCallback(IUdbAuthCallback cb) {
		this.mIUdbAuthCallback = cb;
	}

	protected IUdbAuthCallback getIUdbAuthCallback() {
		return mIUdbAuthCallback;
	}

	/**
	 * Does nothing when no callback is set. Errors thrown by the callback are printed and never
	 * reach the caller; sendEvent behaves the same way.
	 */
	protected void sendData(final int uri, final byte[] data) {
		if (mIUdbAuthCallback != null) {
			try {
				mIUdbAuthCallback.sendReqToServer(uri, data);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	protected void sendEvent(final int type, final byte[] data) {
		if (mIUdbAuthCallback != null) {
			try {
				mIUdbAuthCallback.sendEventToUI(type, data);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	// native methods
	public native boolean loadlib();

	protected static native void init(int authThread, int version, byte[] filePath);

	protected static native void sendRequest(byte[] reqData);

	protected static native void handleResponse(byte[] response);

	protected static native void setNetStatus(int netStatus);

	protected static native void syncServerTime(final int time);

	/**
	 * Null or empty input is skipped, and bytes are decoded with the platform default charset.
	 */
	protected void sendLog(byte[] log) {
		if (log != null && log.length > 0) {
			ALog.i(this, "%s ", new String(log));
		}
	}

	/**
	 * Passes the data to DwItna.exec together with the context from Global.getContext() and
	 * returns its result.
	 */
	protected byte[] runCode(byte[] data) {
		return DwItna.exec(Global.getContext(), data);
	}

	// UDB 相关
	protected static native void reAuth();

	protected static native void logout();

	protected static native boolean setUdbInfo(byte[] data);

	protected static native void setCarrierType(final int carrierType);

	protected static native byte[] getDeviceData();

	protected static native byte[] decodeQRLoginData(final byte[] data);

	protected static native byte[] getCredit(final byte[] uid);

	protected static native void clearCredit(final byte[] uid);

	protected static native byte[] getToken(final byte[] bizType, final int expireTime);

	protected static native byte[] getToken2(final byte[] bizType, final int expireTime, byte[] appid);

	protected static native byte[] getTokenByPassport(final byte[] passport, final byte[] bizType, final int expireTime);

	protected static native byte[] getWebToken();

	protected static native byte[] getYYCookies();

	protected static native byte[] getOTP(final byte[] serName);

	protected static native byte[] getOTPByUid(final byte[] serName, final byte[] uid);

	protected static native void insertVerifyAppid(final byte[] appid);

	protected static native byte[] getSerNameApp(final byte[] appid);

}
