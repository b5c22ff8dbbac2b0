/*
 * Checks that LogHelper.logToFile appends each message as one line, prefixed by a millisecond
 * timestamp, to yysdk/udbauth.txt under external storage. The test polls until the file holds both
 * lines in order.
 */
package com.yy.udbauth.log;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileLogTest {
    @Test
    public void logToFileAppendsTimestampedLines() throws Exception {
        // External storage is marked mounted before init, because the log file lives there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LogHelper.getInstance().init(RuntimeEnvironment.getApplication());
        LogHelper.getInstance().logToFile("first line");
        LogHelper.getInstance().logToFile("second line");

        File file = new File(Environment.getExternalStorageDirectory(), "yysdk/udbauth.txt");
        String stamp = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3} ";
        // Each timestamp is a date, a time with three millisecond digits, then a space. The
        // pattern must match the whole file, so any extra line, other order or missing newline
        // keeps the loop waiting until the 30-second limit fails it.
        String expected = stamp + "first line\n" + stamp + "second line\n";
        long end = System.currentTimeMillis() + 30000;
        while (!(file.exists() && new String(Files.readAllBytes(file.toPath()), "UTF-8").matches(expected))) {
            assertTrue("no such log file: " + file, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
