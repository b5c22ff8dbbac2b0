/*
 * Checks that init on a device with no ANDROID_ID stores exactly one error report in the log
 * database. The store is opened before init so that it can be queried.
 */
package com.yy.udbauth;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.yy.udbauth.log.DBLogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceErrorTest {
	@Test
	public void initWithoutAndroidIdStoresADeviceErrorReport() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DBLogManager db = new DBLogManager(context);
		db.getReadableDatabase();
		AuthSDK.init(context, "5060", "app-key", "android", true, "1001");

		long end = System.currentTimeMillis() + 30000;
		// The report arrives asynchronously, so the test polls every 50 ms for up to 30 s. A
		// second row would also keep the loop waiting until the deadline fails it.
		while (db.queryAll().size() != 1) {
			assertTrue("no device_error report was stored", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
