/*
 * A static facade over the native AuthJNI layer. init loads the native library, gathers app and
 * device details into one JSON object and hands it to AuthJNI.setUdbInfo, whose result becomes the
 * shared init flag. init also stores the context, app id and key in Global, starts LogHelper, and
 * registers a connectivity receiver that pushes the carrier type to the native side. Most other
 * methods encode String arguments with the platform default charset, call one AuthJNI method and
 * decode the reply. They print any Throwable and return null instead of throwing, so a null
 * argument or a null native reply yields null.
 */
package com.yy.udbauth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.yy.udbauth.log.LogHelper;
import com.yy.udbauthsdk.BuildConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthSDK {
	/**
	 * setTimeoutMode maps this to AuthEvent.useSeparateTimeoutEvent: Separate sets it to true and
	 * Merge sets it to false.
	 */
	public enum Mode {
	    Merge, Separate
	}
	
    /**
     * A null uid throws inside the try, and only the stack trace is printed; the caller gets no
     * signal that nothing was cleared.
     */
    public static void clearCredit(final String uid) {
        try {
            AuthJNI.clearCredit(uid.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Joins the app id, the current millis, "_" and a counter that is incremented under slock, so
     * two calls in the same millisecond still differ. For example, app id "abc", time 1000 and the
     * third call give "abc1000_3". A null app id is concatenated as "null".
     */
    public static String generateContext() {
        synchronized (slock) {
            return Global.getAppId() + System.currentTimeMillis() + "_" + (++sCounter); 
        }
    }
    
    /**
     * If the native call returns null, new String throws, and the catch turns that into a null
     * result, the same as a null uid.
     */
    public static String getCredit(final String uid) {
        try {
            return new String(AuthJNI.getCredit(uid.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
    
    /**
     * getQRLoginURL sends these same native bytes as its devmsg parameter.
     */
    public static String getDeviceData() {
        try {
            return new String(AuthJNI.getDeviceData());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return null;
    }
    
    public static String decodeQRLoginData(final String loginData) {
        try {
            return new String(AuthJNI.decodeQRLoginData(loginData.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Call AuthJNI.getYYCookies
     * @return The byte[] represent the cookies. Return null when error occurs.  
     */
    public static byte[] getYYCookies() {
        try{
            return AuthJNI.getYYCookies();
        }catch(Throwable e){
            e.printStackTrace();
        }
        return null;
    }
    
    public static String getPasswdSha1(String password) {
        return AUtils.getPasswdSha1(password);
    }
    
    /**
     * Parameters are appended as given and in this order, after the mandatory encryptType (1 for
     * true, 0 for false); null ones are skipped. For example, ("a1", null, "2", false) gives
     * "...init.do?encryptType=0&appid=a1&cbkType=2", plus "&devmsg=..." when device data exists. A
     * Throwable from the native call makes the whole result null, not a URL without devmsg.
     */
    public static String getQRLoginURL(String appid, String clientType, String cbkType, boolean encryptType) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("https://login.example/open/qrcode/init.do").append("?")
              .append("encryptType=").append(encryptType? 1 : 0);
            
            if (appid != null)
            	sb.append("&appid=").append(appid);
            
            if (clientType != null)
            	sb.append("&clientType=").append(clientType);
            
            if (cbkType != null)
                sb.append("&cbkType=").append(cbkType);
            
            byte[] deviceData = AuthJNI.getDeviceData();
            if (deviceData != null) sb.append("&devmsg=").append(new String(deviceData));
            
            return sb.toString();
        }catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
    
    @Deprecated
    public static byte[] getToken(final String appid, int type) {
        try {
            return AuthJNI.getToken(appid.getBytes(), type);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Type 2 with default-charset decoding; getTokenB passes 0 and returns the raw bytes.
     */
    public static String getToken(final String appid) {
        try {
            return new String(AuthJNI.getToken(appid.getBytes(), 2));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
    
    public static byte[] getTokenB(final String appid) {
        try {
            return AuthJNI.getToken(appid.getBytes(), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Both appid and productid must be non-null; either one being null makes the result null.
     */
    public static String getToken2(final String appid, String productid) {
        try {
            return new String(AuthJNI.getToken2(appid.getBytes(), 2, productid.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
    
    public static byte[] getTokenB2(final String appid, String productid) {
        try {
            return AuthJNI.getToken2(appid.getBytes(), 0, productid.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
    
    /**
     * Passport goes first and appid second in the native call; the String form passes type 2 and
     * getTokenByPassportB passes 0.
     */
    public static String getTokenByPassport(final String passport, final String appid) {
        try {
            return new String(AuthJNI.getTokenByPassport(passport.getBytes(), appid.getBytes(), 2));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
    
    public static byte[] getTokenByPassportB(final String passport, final String appid) {
        try {
            return AuthJNI.getTokenByPassport(passport.getBytes(), appid.getBytes(), 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    
        return null;
    }
    
    public static String getWebToken() {
        try {
            return new String(AuthJNI.getWebToken());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    
        return null;
    }
    
    /**
     * This overload and getOTP(appid, uid) reach different native entry points, getOTP and
     * getOTPByUid.
     */
    public static String getOTP(final String appid) {
        try {
            return new String(AuthJNI.getOTP(appid.getBytes()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    
        return null;
    }
    
    public static String getOTP(final String appid, final String uid){
    	try{
    		return new String(AuthJNI.getOTPByUid(appid.getBytes(), uid.getBytes()));
    	}catch(Throwable t){
    		t.printStackTrace();
    	}
    	
    	return null;
    }
    
    /**
     * Returns true at once after a successful init, so later calls with other arguments change
     * nothing. After a failed init, the whole sequence runs again.
     */
    public static boolean init(final Context context, final String appId, final String appKey, final String terminalType, final boolean enableAnonymousLogin, final String uid) {

    	if (initOK())
    		return true;
    	
    	String deviceId = null;
    	
    	try {
            // Global is filled first because LogHelper's records and the connectivity receiver
            // read Global.getContext.
            Global.setContext(context.getApplicationContext());
            Global.setAppId(appId);
            Global.setAppKey(appKey);
            
            // This must precede every logToDBWithDeviceError call below; until LogHelper.init
            // runs, its DB helper is null and those error records are silently dropped.
            LogHelper.getInstance().init(context);
            Log.e("authsdk", "udb version:" + BuildConfig.VERSION_NAME);
            
            // The static field limits registration to one per process. Because it uses the
            // application context, the receiver stays registered even if a later step fails and
            // init is retried.
            if (mMyBroadcastReceiver == null) {
            	mMyBroadcastReceiver = new MyBroadcastReceiver();
            	IntentFilter filter = new IntentFilter();
            	filter.addAction("android.net.conn.CONNECTIVITY_CHANGE"); 
            	context.getApplicationContext().registerReceiver(mMyBroadcastReceiver, filter);
            }
            
            // Loads the library before any of the static AuthJNI calls below.
            AuthJNI.instance().loadLibrary();
            
            deviceId = AUtils.getDeviceId(context);
            // The app-private "auth" directory, which getDir creates if needed; its absolute path
            // reaches the native side as "filepath".
            File file = context.getDir("auth", Context.MODE_PRIVATE);
            
            // org.json drops a key whose value is put as null, so a null deviceId or uid leaves
            // "deviceid" or "uid" out of the object.
            JSONObject j = new JSONObject();
            j.put("appid", appId);
            j.put("appkey", appKey);

            j.put("appver", AUtils.getPackageAndVersion(context));

            j.put("deviceid", deviceId);
            j.put("sdkver", BuildConfig.VERSION_NAME);
            j.put("deviceinfo", AUtils.getDeviceInfo(context));
            j.put("devicename", AUtils.getDeviceManufacturer() + " " + AUtils.getDeviceModel());
            j.put("imei", AUtils.getIMEI(context));
            j.put("mac", AUtils.getMacAddress(context));
            j.put("platform", "0");
            j.put("lcid", "2052");
            j.put("mnc", AUtils.getMNC(context));
            j.put("mcc", AUtils.getMCC(context));
            j.put("systemver", AUtils.getOSVersionName());
            j.put("enableAnony", enableAnonymousLogin);
            j.put("terminaltype", terminalType);
            j.put("filepath", file.getAbsolutePath());
            j.put("uid", uid);
            
            // "libs" is added to j itself, so the native side receives it too. The logged copy is
            // made by reparsing j, so removing "appkey" from the copy leaves j intact.
            if (deviceId == null) {
                // no device id: report the device info together with the library list
                j.put("libs", AUtils.getLibList(context));
                JSONObject logged = new JSONObject(j.toString());
                logged.remove("appkey");
                String detail = String.format("device_error:%s", logged.toString());
                LogHelper.getInstance().logToDBWithDeviceError(LogHelper.LEVEL_ERROR, "", appId, "", "", "", detail);
            }
            
            // The init result is whatever setUdbInfo returns. loadlib and insertVerifyAppid still
            // run when it is false, and the method returns that same value.
            sInitOK = AuthJNI.setUdbInfo(j.toString().getBytes());
            
            AuthJNI.instance().loadlib();
		
            AuthJNI.insertVerifyAppid("YOUR_APP_ID".getBytes());
            return sInitOK;
		} catch (JSONException e) {
            e.printStackTrace();
            // deviceId is still null here when the failure happened before AUtils.getDeviceId
            // returned.
            LogHelper.getInstance().logToDBWithDeviceError(LogHelper.LEVEL_ERROR, deviceId, appId, "", "", "", 
                "auth_init_failed_by_json_err: " 
                + e.getMessage() + ", libs:" 
                + AUtils.getLibList(context));
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.getInstance().logToDBWithDeviceError(LogHelper.LEVEL_ERROR, deviceId, appId, "", "", "", 
                "auth_init_failed_by_unknown_err : " 
                + e.getMessage() + ", libs:" 
                + AUtils.getLibList(context));
        }
		
		// Reached only through one of the catches; it clears any true value that setUdbInfo set
		// before a later step threw.
		sInitOK = false;
		return false;
    }
    
    public static void insertVerifyAppid(final String appid) {
        try {
            AuthJNI.insertVerifyAppid(appid.getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    
    public static boolean initOK() {
    	return sInitOK;
    }
    
    public static AuthEvent.AuthBaseEvent toAuthEvent(byte[] data) {
        return AuthEvent.toAuthEvent(data);
    }
    
    /**
     * A null mode matches neither branch and leaves the flag unchanged.
     */
    public static void setTimeoutMode(Mode mode) {
    	if (mode == Mode.Separate)
    		AuthEvent.useSeparateTimeoutEvent = true;
    	
    	if (mode == Mode.Merge)
    		AuthEvent.useSeparateTimeoutEvent = false;
    }
    
    public static String getSrvNameByUri(String uri) {
        try {
            return new String(AuthJNI.getSerNameApp(uri.getBytes()));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        return null;
    }
    
    /**
     * Static so that repeated init calls register the receiver at most once.
     */
    private static MyBroadcastReceiver mMyBroadcastReceiver = null;
    
    /**
     * On each connectivity broadcast, it recomputes the carrier type from Global's context and
     * passes it to the native layer; failures are only printed.
     */
    static class MyBroadcastReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		try {
    			AuthJNI.setCarrierType(AUtils.getCarrierType(Global.getContext()));
    		} catch (Throwable t) {
    			t.printStackTrace();
    		}
    	}
    }
    
    /**
     * A zero-length array that serves only as the monitor guarding sCounter in generateContext.
     */
    private static final byte[] slock = new byte[0];
    private static int sCounter = 0;
    /**
     * Volatile so that any thread calling initOK sees the value last written by init without
     * taking a lock.
     */
    private static volatile boolean sInitOK = false;
}
