/*
 * Covers the error-report path of the log package. Records from LogHelper.logToDBOnError are
 * stored RSA-encrypted as hex and stay in the store, with their attempt count raised, when an
 * upload fails. RSA text longer than one block survives a public-key encode and a private-key
 * decode. HttpLoader.postData form-encodes its parameters into a POST body and returns the reply.
 * The waitFor helper polls the store because rows and counts arrive asynchronously.
 */
package com.yy.udbauth.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;
import com.yy.udbauth.Global;
import com.yy.udbauth.rsa.RSAAbstract;
import com.yy.udbauth.rsa.RSAFactory;
import com.yy.udbauth.rsa.RSAUtil;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ReportLogTest {
    @Test
    public void reportRecordIsStoredEncryptedAndKeptWhileUploadsFail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // There is no active network while the first record is stored, and the test expects no
        // upload attempt to be counted for it.
        shadowOf(cm).setActiveNetworkInfo(null);
        DBLogManager db = new DBLogManager(context);
        db.getReadableDatabase();
        Global.setContext(context);
        LogHelper.getInstance().init(context);

        LogHelper.getInstance().logToDBOnError("5060", "plain detail");
        List<DBLogManager.DataInfo> rows = waitFor(db, 1, 0);
        // Each 128 hex digits are 64 bytes, one cipher block of a 512-bit key, so the stored data
        // is whole encrypted blocks and not the plain detail.
        assertTrue(rows.get(0).data.matches("([0-9A-F]{128})+"));

        // the report server can't be reached: the failed upload keeps the record
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LogHelper.getInstance().logToDBOnError("5060", "second detail");
        // With wifi active, storing the second record still leaves both rows at zero attempts.
        waitFor(db, 2, 0);

        LogHelper.getInstance().uploadDB();
        // The failed upload is counted once per row, giving two rows and an attempt total of 2.
        assertEquals(2, waitFor(db, 2, 2).size());
    }

    @Test
    public void textLongerThanOneBlockDecodesWithThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(512);
        final KeyPair pair = generator.generateKeyPair();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            // In UTF-8 each item is 8 bytes for i below 10 and 9 bytes after that, 260 bytes in
            // all. That is far more than the 53 bytes (64 − 11 padding) that one 512-bit block
            // holds, so the text can't fit in a single block.
            text.append("记录").append(i).append(';');
        }

        String encoded = RSAFactory.getRSAForPublicKey(RSAUtil.bytesToHex(pair.getPublic().getEncoded())).encode(text.toString());
        // RSAFactory builds only public-key coders, so the private key is put straight into m_oKey
        // and setKey does nothing.
        RSAAbstract privateRSA = new RSAAbstract() {
            {
                m_oKey = pair.getPrivate();
            }

            public void setKey(String key) {
            }
        };
        assertEquals(text.toString(), privateRSA.decode(encoded));
    }

    @Test
    public void postDataSendsTheFormAndReturnsTheBody() throws Exception {
        final StringBuilder received = new StringBuilder();
        // Port 0 lets the system pick a free port, which is read back from getAddress when the URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report.do", exchange -> {
            received.append(exchange.getRequestMethod()).append(' ')
                    .append(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] body = "{\"isSuccess\":true}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
        try {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("act", "webudbauthsdk");
            // The value holds + and &, which have to be percent-encoded to survive in the form
            // body. The map keeps insertion order, so the expected body is fixed.
            params.put("p", "A+B&C");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report.do";

            assertEquals("{\"isSuccess\":true}", HttpLoader.postData(url, params));
            assertEquals("POST act=webudbauthsdk&p=A%2BB%26C", received.toString());
        } finally {
            // Stopping with no delay inside finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    // waits until the store holds the rows and has counted the attempts on them
    private static List<DBLogManager.DataInfo> waitFor(DBLogManager db, int rows, int attempts) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            List<DBLogManager.DataInfo> infos = db.queryAll();
            // Totals attempt_times over every row of the log table, the count that a failed upload
            // raises.
            Cursor cursor = db.getReadableDatabase().rawQuery("SELECT SUM(attempt_times) FROM log", null);
            cursor.moveToFirst();
            int counted = cursor.getInt(0);
            cursor.close();
            // The wait ends only when both numbers match. Otherwise it retries every 50 ms until
            // the 30-second deadline, then throws an AssertionError.
            if (infos.size() == rows && counted == attempts) {
                return infos;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the log store never held " + rows + " rows with " + attempts + " attempts");
    }
}
