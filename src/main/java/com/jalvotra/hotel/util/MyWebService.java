/*
 * Sends form-encoded requests over HttpURLConnection and reads the whole reply as a UTF-8 string.
 * callHttpRequestGeneral builds the body with encodeForm and writes it, then reads either the
 * success stream or the error stream. A 4xx or 5xx reply is therefore returned as text just like a
 * 200, and only an I/O failure or a missing body gives null.
 */
package com.jalvotra.hotel.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Talks to the hotel booking service.
 */
public class MyWebService {
    private static final String DEBUG_TAG = "MyWebService";

    /**
     * Sends the pairs form-encoded and returns the response body, or null when the server can't
     * be reached; every caller reports that null as "could not connect".
     */
    public static String callHttpRequestGeneral(String url, String method, List<NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(encodeForm(params).getBytes("UTF-8"));
            out.close();

            // For codes of 400 and above the input stream is unavailable, so the error stream is
            // read and the server's message still reaches the caller. getErrorStream can return
            // null, hence the check.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Collects 4 KB chunks until end of stream before decoding, so a multi-byte UTF-8
            // character split across two chunks is still decoded whole.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.d(DEBUG_TAG, "IOException : " + e.toString());
            return null;
        } finally {
            // conn stays null when the URL is malformed or opening fails. This block runs on every
            // return path, including the null and exception returns.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Joins the pairs as name=value&amp;name=value, both URL-encoded in UTF-8.
     */
    public static String encodeForm(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (NameValuePair pair : params) {
            // The separator goes only between pairs. For example, [(a,1),(b,"x y")] gives
            // a=1&b=x+y, and an empty list gives an empty string.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return form.toString();
    }
}
