package com.yy.udbauth;

/**
 * Implemented by the app that uses the SDK: the native library sends its
 * requests to the server and its events to the UI through it.
 */
public interface IUdbAuthCallback {
	void sendReqToServer(int uri, byte[] data);

	void sendEventToUI(int type, byte[] data);
}
