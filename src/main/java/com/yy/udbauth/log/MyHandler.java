/*
 * Runs a listener's callbacks on the given Looper's thread: onInit is queued in the constructor,
 * ahead of messages sent later, and message codes 1, 2 and 3 route msg.obj to file writing,
 * database writing, or start a database upload.
 */
package com.yy.udbauth.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MyHandler extends Handler {
    public interface OnHandlerListener {
        void onInit();

        void onWriteToFile(Object obj);

        void onWriteToDB(Object obj);

        void onUploadDB();
    }

    private final OnHandlerListener mListener;

    public MyHandler(Looper looper, OnHandlerListener listener) {
        super(looper);
        mListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onInit();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                mListener.onWriteToFile(msg.obj);
                break;
            case 2:
                mListener.onWriteToDB(msg.obj);
                break;
            case 3:
                mListener.onUploadDB();
                break;
        }
    }
}
