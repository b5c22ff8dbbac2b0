/*
 * A process-wide logger that moves file writes, DB records and uploads onto one background
 * "log_manager" HandlerThread. The public methods build a payload and post a Message whose what
 * code is 1 (text line), 2 (JSON record) or 3 (upload stored records) to a handler built with the
 * listener below. Records are wrapped in a JSON array and RSA-encoded with an embedded public key.
 * If the network is up, they are posted to the report URL; if it is down or the post fails, the
 * ciphertext is saved through DBLogManager. Stored rows are flushed later on their own thread when
 * uploadDB is called or a connectivity broadcast reports a network. init must run before DB
 * logging; until then, most DB methods return without posting anything.
 */
package com.yy.udbauth.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.yy.udbauth.AUtils;
import com.yy.udbauth.Global;
import com.yy.udbauth.rsa.RSA;
import com.yy.udbauth.rsa.RSAFactory;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogHelper {
    /**
     * Holds the simple class name, used as the Android log tag and as a prefix in ALog messages.
     */
    private static final String TAG = LogHelper.class.getSimpleName();
    
    /**
     * These levels are written into records as decimal strings, e.g. LEVEL_ERROR becomes "3".
     */
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 3;
    
    public static final String LOG_TYPE_REG = "req_log";
    /**
     * logToDBWithDeviceError always writes this type; the logToDBForCommon overloads take the type
     * from the caller, except the last one, which writes "open_log".
     */
    public static final String LOG_TYPE_CLIENT = "lg_client_log";
    public static final String LOG_TYPE_UI = "ui_log";
    
    /**
     * The directory under external storage that holds LOG_FILE; onInit creates both if they are
     * missing.
     */
    private static String LOG_PATH = "/yysdk/";
    private static String LOG_FILE = "udbauth.txt";
    
    // 1 MB
    private static long MAX_LOG_FILE_SIZE = 1 * 1024 * 1024;

    private static volatile LogHelper sLogHelper;

    /**
     * Double-checked locking: the volatile field makes sure a thread that skips the lock still
     * sees a fully constructed instance.
     */
    public static LogHelper getInstance() {
        if (sLogHelper == null) {
            synchronized (LogHelper.class) {
                if (sLogHelper == null) {
                    sLogHelper = new LogHelper();
                }
            }
        }
        return sLogHelper;
    }

    private LogHelper() {
        // Every write and every DB insert is serialized on this one thread, which is why mLogFile
        // and mDateFormat need no locking. HandlerThread.getLooper blocks until the looper is
        // ready, so mHandler is usable when the constructor returns.
        HandlerThread ht = new HandlerThread("log_manager");
        ht.start();
        mHandler = new MyHandler(ht.getLooper(), mOnHandlerListener);

        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        mDateFormatForUpload = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    }

    /**
     * Safe to call more than once: the DB helper and the receiver are each created only on the
     * first call, and later calls only replace mContext with the application context.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        
        if (mDBLogHelper == null) {
            mDBLogHelper = new DBLogManager(mContext);
        }

        if (mMyBroadcastReceiver == null) {
            mMyBroadcastReceiver = new MyBroadcastReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mContext.registerReceiver(mMyBroadcastReceiver, filter);
        }
    }
    
    /**
     * After the looper quits, messages sent to mHandler are no longer delivered, so all later
     * logging and uploads on this instance are dropped.
     */
    public void quit() {
        try {
            if (mHandler != null && mHandler.getLooper() != null) {
                mHandler.getLooper().quit();
            }
            
            if (mContext != null && mMyBroadcastReceiver != null) {
                mContext.unregisterReceiver(mMyBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Only queues the request; onUploadDB then checks the network and any upload already in
     * progress.
     */
    public void uploadDB() {
        if (mHandler != null) {
            Message msg = Message.obtain();
            // upload the stored logs
            msg.what = 3;

            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * The text reaches onWriteToFile, which prefixes a millisecond timestamp and ends the line
     * with a newline.
     */
    public void logToFile(String text) {
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.obj = text;
            // write to the log file
            msg.what = 1;

            mHandler.sendMessage(msg);
        }
    }
    
    /**
     * A shorthand for an error-level record with empty user, uid and context.
     */
    public void logToDBOnError(String appid, String detail) {
        logToDB(LEVEL_ERROR, appid, "", "", "", detail);
    }
    
    public void logToDB(int level, String appid, String user, String uid, String strOpenUrl, String detail) {
        // Looks up the device id from mContext, which is null before init.
        logToDBWithDeviceError(level, AUtils.getDeviceId(mContext), appid, user, uid, strOpenUrl, detail);
    }
    
    /**
     * Takes the device id explicitly, so AuthSDK.init can log even when no device id was found.
     * Returns silently before init.
     */
    public void logToDBWithDeviceError(int level, 
                                       String device_id,
                                       String appid, 
                                       String user, 
                                       String uid, 
                                       String strOpenUrl, 
                                       String detail) {
        if (mDBLogHelper == null) {
            return;
        }
        
        try {
            JSONObject object = new JSONObject();
            object.put("type", LOG_TYPE_CLIENT);
            object.put("json_ver", "1");
            object.put("sys", "1");
            // Upload timestamps use the pattern yyyyMMdd_HHmmss, formatted through the
            // synchronized helper because this runs on the caller's thread.
            object.put("local_time", formatForUpload(new Date()));
            object.put("device_id", device_id);
            object.put("level", Integer.toString(level));
            object.put("appid", appid);
            object.put("user", user);
            // The user type is derived from the user string by AUtils.getType and stored as a
            // number, while the common overloads store it as a string.
            object.put("user_type", AUtils.getType(user));
            object.put("uid", uid);
            object.put("context", strOpenUrl);
            object.put("detail", detail); 
            object.put("app_ver", AUtils.getPackageAndVersion(Global.getContext()));
            object.put("carrier_type", AUtils.getCarrierType(Global.getContext()));
            object.put("auth_ver", Global.getVersion());

            Message msg = Message.obtain();
            // write to the db
            msg.what = 2;
            msg.obj = object;
            
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            // Any failure while building the record drops it; nothing is posted.
            e.printStackTrace(); 

            ALog.e(this, TAG + " log to db error " + e.getMessage());
        }
    }
    
    public void logToDBForCommon(String type, 
                                 int level, 
                                 String appid, 
                                 String user, 
                                 String uid, 
                                 String strOpenUrl, 
                                 String rspTime, 
                                 String detail) {
        // Forwards with op_cmd and strategy as null; org.json then leaves those keys out of the
        // record.
        logToDBForCommon(type, 
                         level, 
                         appid, 
                         user, 
                         AUtils.getType(user), 
                         uid, 
                         null, 
                         null,
                         strOpenUrl, 
                         rspTime, 
                         detail);
    }
    
    public void logToDBForCommon(String type, 
                                 int level, 
                                 String appid, 
                                 String user, 
                                 String uid, 
                                 String op_cmd, 
                                 String strategy, 
                                 String strOpenUrl, 
                                 String rspTime, 
                                 String detail) {
        logToDBForCommon(type, 
                         level, 
                         appid, 
                         user, 
                         AUtils.getType(user), 
                         uid, 
                         op_cmd, 
                         strategy,
                         strOpenUrl, 
                         rspTime, 
                         detail);
    }
    
    /**
     * Does the work for the two overloads above; the others forward here with the user type
     * computed by AUtils.getType.
     */
    public void logToDBForCommon(String type, 
                                 int level,
                                 String appid, 
                                 String user,
                                 int user_type,
                                 String uid, 
                                 String op_cmd, 
                                 String strategy,
                                 String strOpenUrl, 
                                 String rspTime, 
                                 String detail) {
        if (mDBLogHelper == null) {
            return;
        }
        
        try {
            JSONObject object = new JSONObject();
            object.put("type", type);
            object.put("json_ver", "1");
            object.put("sys", "1");
            object.put("local_time", formatForUpload(new Date()));
            object.put("device_id", AUtils.getDeviceId(mContext));
            object.put("level", Integer.toString(level));
            object.put("appid", appid);
            object.put("user", user);
            object.put("user_type", Integer.toString(user_type));
            object.put("uid", uid);
            object.put("strategy", strategy);
            object.put("op_cmd", op_cmd);
            object.put("context", strOpenUrl);
            object.put("rsp_time", rspTime);
            object.put("detail", detail); 
            object.put("app_ver", AUtils.getPackageAndVersion(Global.getContext()));
            object.put("carrier_type", AUtils.getCarrierType(Global.getContext()));
            object.put("auth_ver", Global.getVersion());

            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = object;
 
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace(); 

            ALog.e(this, TAG + " log to db error " + e.getMessage());
        }
    }
    
    /**
     * Builds an "open_log" record with a fixed strategy of 0, empty context and an added rescode.
     * Unlike the other DB methods, it does not check for init first; before init, onWriteToDB
     * discards the record on the handler thread.
     */
    public void logToDBForCommon(int level, 
                                 String appid, 
                                 String user,
                                 int user_type,
                                 String uid, 
                                 String op_cmd, 
                                 String rspTime, 
                                 int rescode,
                                 String detail) {
        try {
            JSONObject object = new JSONObject();
            object.put("type", "open_log");
            object.put("json_ver", "1");
            object.put("sys", "1");
            object.put("local_time", formatForUpload(new Date()));
            object.put("device_id", AUtils.getDeviceId(mContext));
            object.put("level", Integer.toString(level));
            object.put("appid", appid);
            object.put("user", user);
            object.put("user_type", user_type);
            object.put("uid", uid);
            object.put("strategy", 0);
            object.put("op_cmd", op_cmd);
            object.put("context", "");
            object.put("rsp_time", rspTime);
            object.put("rescode", rescode);
            object.put("detail", detail);
            object.put("app_ver", AUtils.getPackageAndVersion(mContext));
            object.put("carrier_type", AUtils.getCarrierType(mContext));
            object.put("auth_ver", Global.getVersion());

            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = object;
 
            mHandler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace(); 
        }
    }
    
    // SimpleDateFormat is not thread safe, and the logToDB methods run on the callers' threads
    private synchronized String formatForUpload(Date date) {
        return mDateFormatForUpload.format(date);
    }

    /**
     * The callbacks for the handler on the background thread, so the file, DB and upload steps
     * below never run at the same time as one another, apart from the upload thread started by
     * onUploadDB.
     */
    private MyHandler.OnHandlerListener mOnHandlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void onInit() {
            try {
                // The log file is udbauth.txt in LOG_PATH under external storage, and it is used
                // only when the storage state is MEDIA_MOUNTED. Otherwise, or on any exception,
                // mLogFile is set to null so that the next write retries this setup.
                File sdfile = Environment.getExternalStorageDirectory();
                String path = sdfile.getAbsolutePath() + LOG_PATH;
                boolean canWrite = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

                if (canWrite) {
                    File filePath = new File(path);
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }

                    mLogFile = new File(path, LOG_FILE);
                    if (!mLogFile.exists()) {
                        mLogFile.createNewFile();

                        return;
                    }
                } else {
                    mLogFile = null;
                }
            } catch (Exception e) {
                e.printStackTrace();

                mLogFile = null;
            }
        }
        
        @Override
        public void onWriteToFile(Object obj) {
            try {
                if (mLogFile == null) {
                    // try again.
                    onInit();
                }
                
                if (mLogFile == null) {
                    return;
                }
                
                // if the log file is larger than MAX_LOG_FILE_SIZE, clear the
                // file.
                long length = mLogFile.length();

                // Once the file reaches MAX_LOG_FILE_SIZE, it is opened without append, which
                // truncates it. For example, a length of 1048576 restarts the file with this one
                // line, while 1048575 still appends.
                boolean append = false;
                if (length < MAX_LOG_FILE_SIZE) {
                    append = true;
                }
                
                // try-with-resources closes the writer after each line, so no file handle stays
                // open between messages.
                try (FileWriter writer = new FileWriter(mLogFile, append)) {
                    writer.append(mDateFormat.format(new Date()));
                    writer.append(" ").append((String) obj).append("\n");
                    writer.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onWriteToDB(Object obj) {
            if (mDBLogHelper == null) {
                return;
            }
            
            // Anything other than a JSONObject is ignored.
            if (obj instanceof JSONObject) {
                try {
                    JSONObject object = (JSONObject) obj;
                    
                    // upload or insert the data to db.
                    JSONArray array = new JSONArray();
                    array.put(object);

                    // The embedded public key, in hex, is handed to RSAFactory; every record is
                    // encoded with it before it is posted or stored.
                    String pubKey = "305C300D06092A864886F70D0101010500034B0030480241";
                    pubKey += "00BA807F87C5B24465683959A43AEDDD7DE1D784800E8944";
                    pubKey += "4E4B5C51D4946AEA8334560CDBB7BD610FC1085FC9C6F992";
                    pubKey += "47A7F3BC5B172FEF3F353D24B2FF63E4E10203010001";  
                    RSA rsa = RSAFactory.getRSAForPublicKey(pubKey);
                    String data = array.toString();
                    String encrypt = rsa.encode(data);
                    
                    boolean isUpload = false;

                    if(AUtils.isNetworkAvailable(mContext)) {
                        isUpload = uploadLog(encrypt);
                        Log.d(TAG, "upload:" +isUpload);
                        
                        // The array holds a reference to object, so serializing it again picks up
                        // the new carrier_type before the record is re-encoded for storage.
                        if (!isUpload) {
                            // upload failed: set carrier_type to NET_CLOSE and encrypt again before storing
                            object.put("carrier_type", AUtils.CarrierType.NET_CLOSE);
                            data = array.toString();
                            encrypt = rsa.encode(data);
                        } 
                    } 
                    
                    // Records written while offline are stored with the carrier_type captured when
                    // they were built; an exception in this block loses the record.
                    if (!isUpload) {
                        mDBLogHelper.insert(encrypt);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onUploadDB() {
            if (mDBLogHelper == null) {
                return;
            }
            
            // Stops a second request from reading rows that the running upload thread is still
            // sending.
            if (isUploading) {
                return;
            }
            
            if (!AUtils.isNetworkAvailable(mContext)) {
                return;
            }

            final DBLogManager helper = mDBLogHelper;
            
            // The rows are read on the handler thread and handed to the upload thread as a fixed
            // list; rows inserted later wait for the next request.
            final List<DBLogManager.DataInfo> infos = helper.queryAll();
            if (infos == null || infos.size() <= 0) {
                return;
            }
            
            // set on this thread, so that the next upload request sees it before it queries the same records
            isUploading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each row is handled on its own: a successful post deletes it, a failed one
                    // only increments its attempt count, and an exception on one row does not stop
                    // the rest.
                    for (DBLogManager.DataInfo info : infos) {
                        try {
                            boolean success = uploadLog(info.data);
                            if(success) {  
                                helper.delete(info.id);
                            } else {
                                helper.increaseAttemptTimes(info.id);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // Reached even when individual rows throw, because every row is wrapped in its
                    // own try.
                    isUploading = false;
                }
            }).start();
        }
    };
    
    /**
     * Posts the ciphertext as "p" with act=webudbauthsdk in both the query and the form body. It
     * is true only when the response parses as JSON with isSuccess true; network errors, non-JSON
     * replies and a missing key all return false. It is called from both the handler thread and
     * the upload thread.
     */
    private boolean uploadLog(String data) {
        try {
            String url = "https://report.example/report.do";
            
            Map<String, String> param = new HashMap<String, String>();
            param.put("act", "webudbauthsdk");
            param.put("p", data);

            String response = HttpLoader.postData(url + "?act=webudbauthsdk", param);
            
            JSONObject object = new JSONObject(response);
            return object.getBoolean("isSuccess");
        } catch (Exception e) {
            ALog.d(TAG, "uploadlog failed " + e.getMessage());
        }

        return false;
    }

    /**
     * An inner class, so it reads this instance's mContext and mHandler. Each connectivity change
     * that finds a network queues code 3, flushing stored records.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                if (AUtils.isNetworkAvailable(mContext)) {
                    mHandler.sendEmptyMessage(3);
                }
            }
        }
    }

    /**
     * Used only on the handler thread; null means that external storage could not be set up yet.
     */
    private File mLogFile;
    /**
     * Null until init; most DB methods treat that as "not initialised" and return.
     */
    private DBLogManager mDBLogHelper;
    private MyBroadcastReceiver mMyBroadcastReceiver;
    private Context mContext = null;
    private Handler mHandler;
    
    private SimpleDateFormat mDateFormat;
    /**
     * Shared by caller threads, and used only through formatForUpload.
     */
    private SimpleDateFormat mDateFormatForUpload;
    
    /**
     * Written by the handler thread and the upload thread, so volatile makes each one see the
     * other's last write.
     */
    private volatile boolean isUploading = false;
}
