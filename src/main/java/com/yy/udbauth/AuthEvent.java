package com.yy.udbauth;

import org.json.JSONObject;

/**
 * Decodes the events that the native library hands to
 * IUdbAuthCallback.sendEventToUI: UTF-8 JSON text such as
 * {"uri":..., "context":"...", "rescode":..., "timeout":true}.
 */
public class AuthEvent {
	/**
	 * Volatile, so a mode set on one thread is seen by the thread that decodes.
	 */
	public static volatile boolean useSeparateTimeoutEvent = false;

	public static class AuthBaseEvent {
		public int uri;
		public String context;
		public int resCode;
		public boolean isTimeout;
	}

	public static class TimeoutEvent extends AuthBaseEvent {
	}

	public static AuthBaseEvent toAuthEvent(byte[] data) {
		try {
			JSONObject j = new JSONObject(new String(data, "UTF-8"));
			boolean timeout = j.optBoolean("timeout");
			// Only a timeout record, and only in separate mode, becomes a TimeoutEvent; otherwise
			// isTimeout alone marks it.
			AuthBaseEvent event = (timeout && useSeparateTimeoutEvent) ? new TimeoutEvent() : new AuthBaseEvent();
			// Only "uri" is required: getInt throws when it is missing, which gives null. The
			// other keys default to "", 0 and false.
			event.uri = j.getInt("uri");
			event.context = j.optString("context");
			event.resCode = j.optInt("rescode");
			event.isTimeout = timeout;
			return event;
		} catch (Exception e) {
			return null;
		}
	}
}
