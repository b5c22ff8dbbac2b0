/*
 * Feeds JSON event records to AuthSDK.toAuthEvent and checks the event it returns. It checks the
 * copied fields, checks that a timeout record comes back as a TimeoutEvent only in Separate mode,
 * and checks that data which doesn't parse yields null.
 */
package com.yy.udbauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthEventTest {
	private static final byte[] TIMEOUT = "{\"uri\":12,\"context\":\"ctx_1\",\"rescode\":-1,\"timeout\":true}".getBytes();

	/**
	 * The timeout mode is static and outlives a test, so each test resets it to Merge for the next
	 * one.
	 */
	@After
	public void mergeAgain() {
		AuthSDK.setTimeoutMode(AuthSDK.Mode.Merge);
	}

	@Test
	public void timeoutRecordIsATimeoutEventOnlyInSeparateMode() {
		AuthSDK.setTimeoutMode(AuthSDK.Mode.Separate);
		AuthEvent.AuthBaseEvent separate = AuthSDK.toAuthEvent(TIMEOUT);
		assertSame(AuthEvent.TimeoutEvent.class, separate.getClass());
		assertEquals(12, separate.uri);
		assertEquals("ctx_1", separate.context);

		AuthSDK.setTimeoutMode(AuthSDK.Mode.Merge);
		AuthEvent.AuthBaseEvent merged = AuthSDK.toAuthEvent(TIMEOUT);
		assertSame(AuthEvent.AuthBaseEvent.class, merged.getClass());
		assertEquals(12, merged.uri);
		assertTrue(merged.isTimeout);
	}

	@Test
	public void ordinaryRecordKeepsUriContextAndResultCode() {
		// The record has no timeout key, so the event's isTimeout is false.
		AuthEvent.AuthBaseEvent event = AuthSDK.toAuthEvent("{\"uri\":7,\"context\":\"ctx_2\",\"rescode\":0}".getBytes());
		assertEquals(7, event.uri);
		assertEquals("ctx_2", event.context);
		assertEquals(0, event.resCode);
		assertFalse(event.isTimeout);
	}

	@Test
	public void dataThatIsNotJsonGivesNull() {
		// The JSON parse throws, and toAuthEvent returns null instead of passing the error on.
		assertNull(AuthSDK.toAuthEvent("not json".getBytes()));
	}
}
