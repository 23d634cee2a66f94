/*
 * Opens HTTP or HTTPS GET connections for a byte range and follows redirects by hand, so each hop
 * gets the same TLS setup, headers and timeouts. Each redirect must stay on http or https.
 * handleUnexpectedEnd reaches into platform stream classes through reflection on two API levels.
 */
package com.galrifen.bpl.common.ioproxy;

import android.net.Uri;
import android.os.Build;

import com.galrifen.bpl.common.http.ExoHostnameVerifier;
import com.galrifen.bpl.common.http.ExoTLSSocketFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public class HttpConnectionUtil {

    /**
     * Matches a Content-Range value such as bytes 0-499/1000, capturing start, end and total as
     * groups 1 to 3.
     */
    public static final  Pattern CONTENT_RANGE_PATTERN = Pattern.compile("^bytes (\\d+)-(\\d+)/(\\d+)$");

    /**
     * Null is ignored, and any exception from disconnect is printed rather than thrown.
     */
    public static void disconnectQuietly(HttpURLConnection connection) {
        try {
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static URL resolveRedirect(URL originalUrl, String location) throws IOException {
        if (location == null) {
            throw new ProtocolException("Null location redirect");
        }
        // A relative location resolves against the current URL and keeps its scheme and host; only
        // http and https results are accepted.
        URL url = new URL(originalUrl, location);
        String protocol = url.getProtocol();
        if (!"https".equals(protocol) && !"http".equals(protocol)) {
            throw new ProtocolException("Unsupported protocol redirect: " + protocol);
        }
        return url;
    }

    public static HttpURLConnection openConnection(Uri uri, long position, long length) throws IOException {
        int redirectedCount = 0;
        URL url = new URL(uri.toString());
        while (true) {
            // The post-increment means the check sees 0 on the first pass, so the 22nd pass, after
            // 21 redirects, throws with a count of 22.
            if (redirectedCount++ > 20) {
                throw new NoRouteToHostException("Too many redirects: " + redirectedCount);
            }
            URLConnection urlConnection;
            HttpURLConnection connection;
            if (url.getHost().startsWith("127.0.0.1")) {
                urlConnection = url.openConnection(Proxy.NO_PROXY);
            } else {
                urlConnection = url.openConnection();
            }
            if (urlConnection instanceof HttpsURLConnection) {
                connection = (HttpsURLConnection) urlConnection;
                // If the TLS socket factory cannot be built, the exception is printed and the
                // connection keeps its default factory and verifier.
                try {
                    ((HttpsURLConnection) connection).setSSLSocketFactory(new ExoTLSSocketFactory());
                    ((HttpsURLConnection) connection).setHostnameVerifier(new ExoHostnameVerifier());
                } catch (KeyManagementException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            } else {
                connection = (HttpURLConnection) urlConnection;
            }
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            // No Range header is sent for the whole resource (position 0, length -1). Position 100
            // with length 50 sends bytes=100-149, and with length -1 it sends bytes=100-.
            if (!(position == 0 && length == -1)) {
                StringBuilder sb = new StringBuilder("bytes=" + position + "-");
                if (length != -1) {
                    sb.append((position + length) - 1);
                }
                connection.setRequestProperty("Range", sb.toString());
            }
            connection.setRequestProperty("User-Agent","Mozilla/5.0 (Linux; Android 6.0.1; SM-J700F Build/MMB29K; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/86.0.4240.75 Mobile Safari/537.36");
            connection.setRequestProperty("Accept-Encoding", "gzip");
            // Redirects are followed by this loop instead, so every hop gets the same TLS setup,
            // timeouts and headers.
            connection.setInstanceFollowRedirects(false);
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // Only these codes loop, and a missing Location makes resolveRedirect throw. Any other
            // status, errors included, is returned on the still-connected connection.
            if (responseCode == 300 || responseCode == 301 || responseCode == 302 || responseCode == 303 || responseCode == 307 || responseCode == 308) {
                connection.disconnect();
                url = resolveRedirect(url, location);
            } else {
                return connection;
            }
        }
    }

    // On API 19 and 20, marks the platform okhttp input stream as ended when data may remain unread.
    public static void handleUnexpectedEnd(HttpURLConnection httpURLConnection, long length) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
            try {
                InputStream inputStream = httpURLConnection.getInputStream();
                // With an unknown length, one byte is read as a probe and consumed. A stream
                // already at its end is left alone, as is a known length of at most 2048 bytes.
                if (length == -1) {
                    if (inputStream.read() == -1) {
                        return;
                    }
                } else if (length <= 2048) {
                    return;
                }
                // Only the two okhttp stream classes are matched, by name. The method is found on
                // their superclass and made accessible so a non-public one can be called, and any
                // failure is silently ignored.
                String name = inputStream.getClass().getName();
                if ("com.android.okhttp.internal.http.HttpTransport$ChunkedInputStream".equals(name) || "com.android.okhttp.internal.http.HttpTransport$FixedLengthInputStream".equals(name)) {
                    Method superDeclaredMethod = inputStream.getClass().getSuperclass().getDeclaredMethod("unexpectedEndOfInput");
                    superDeclaredMethod.setAccessible(true);
                    superDeclaredMethod.invoke(inputStream);
                }
            } catch (Exception e) {
            }
        }
    }
}
