/*
 * Reads the whole body into memory and decodes it as UTF-8, closing the stream and the connection
 * on every path.
 */
package com.jalvoro.channelapp.forecast.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET; callers run it off the main thread.
 */
public class HttpClient {

    public String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows five seconds each to connect and to wait for data; going past either throws an
        // IOException to the caller.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // HttpURLConnection throws here for an error status, so only success bodies are returned;
        // the finally block still disconnects.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
