/*
 * Sends a blocking form-encoded HTTP POST and returns the response body as a UTF-8 string;
 * encoding, connection and HTTP errors propagate to the caller as exceptions, and the connection
 * is always disconnected.
 */
package com.yy.udbauth.log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpLoader {
    /**
     * Both timeouts are 10 seconds.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 10 * 1000;

    public static String postData(String url, Map<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        // Each key and value is URL-encoded and pairs are joined by '&', e.g. {a: "x y", b: "1"}
        // gives "a=x+y&b=1"; an empty map sends an empty body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] bytes = body.toString().getBytes("UTF-8");

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // For a 4xx or 5xx status HttpURLConnection throws here, so only successful responses
            // are read.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                response.write(buffer, 0, n);
            }
            in.close();
            return response.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
