/*
 * Fetches one URL over HTTP and returns the whole body as text, opening a new connection per call
 * and disconnecting it whatever happens.
 */
package com.garrato.newringtones.download.extras;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP calls to the ringtone server.
 */
public class WebServiceCalling {

    public WebServiceCalling(Context context) {
    }

    /**
     * GETs the URL and returns its body as UTF-8 text; a status other than 200 throws.
     */
    public String getGETResponse(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode sends the request. Any status but 200, even another 2xx such as 204,
            // becomes an IOException that names the code and the URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            // Decodes as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on success, on the status exception and on read failures alike.
            connection.disconnect();
        }
    }
}
