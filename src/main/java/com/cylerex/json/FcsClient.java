/*
 * Keeps one base url and one token per instance and reuses them for every post. So setUrl must run
 * before the first call, and setaToken must run before any call that needs the token. Each post
 * builds the body, opens a fresh connection, writes, reads only on status 200, and disconnects in
 * finally whatever happened.
 */
package com.cylerex.json;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Shared POST of FcsApi and FcsChatApi: the request's fields plus "atoken" go as one JSON object to
 * <url><call>, and the server's JSON answer fills the response ({"result":-1} on any failure).
 */
public class FcsClient {
    private static final String TAG = FcsClient.class.getName();
    private String url;
    private String aToken;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setaToken(String aToken) {
        this.aToken = aToken;
    }

    /**
     * Fills and returns the very object passed in, so the subclass the caller picks decides which
     * getters apply.
     */
    protected <T extends FcsResponse> T post(String call, FcsRequest request, T response) {
        String answer = null;
        HttpURLConnection connection = null;
        try {
            // Copying through text leaves the request untouched: atoken lands only in this copy
            // and replaces any request field of that name.
            JSONObject body = new JSONObject(request.fields.toString());
            if (aToken != null) {
                body.put("atoken", aToken);
            }
            // No separator is added here, so url must end with one. If url was never set, the
            // address becomes "nullSignIn" and the call fails into the catch.
            connection = (HttpURLConnection) new URL(url + call).openConnection();
            // Waits up to 15 s to connect and 30 s for each read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any other status leaves answer null and the body unread.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                answer = bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.d(TAG, call + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached on every path, including after a caught exception.
        response.setJSON(answer);
        return response;
    }
}
