/*
 * Fetches a URL with HttpURLConnection and returns the whole body decoded as UTF-8, throwing
 * IOException on any status other than 200.
 */
package download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the body of a web API answer as text.
 */
public abstract class HttpText {

    /** Throws IOException on a connection failure or any status other than 200. */
    public static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 10 s and each read up to 30 s; a timeout surfaces as an
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        try {
            // getResponseCode sends the request; a redirect, 404 or 500 goes to the throw, so
            // error bodies are never read.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks until -1, holding the whole body in memory.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // Decoding once at the end keeps a multibyte character split across two chunks intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs after a return or a throw, so the connection is released either way.
            connection.disconnect();
        }
    }
}
