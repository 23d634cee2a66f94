/*
 * Serves decrypted media files to HTTP clients. handle parses the query string, and only a request
 * with type=decrypt and a non-empty path to an existing file that passes a folder check opens a
 * DecryptInputStream. The stream is positioned at the start of the Range header, then returned as
 * a 206 partial response whose entity is read out after handle returns. The open stream is parked
 * in the worker thread's LocalHttpServer.streams holder so the connection can close it later.
 * Every other outcome goes through sendError.
 */
package com.galrifen.player.server;

import android.text.TextUtils;

import com.galrifen.bpl.utils.MediaLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class DecryptRequestHandler implements HttpRequestHandler {

    public final void sendError(HttpResponse response, String method, String url, String msg)
            throws UnsupportedEncodingException {
        // Failures answer with status 417 and a small XML body that echoes the method, the request
        // URI and the message.
        response.setStatusCode(HttpStatus.SC_EXPECTATION_FAILED);
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        sb.append("<method>").append(method).append("</method>");
        sb.append("<url>").append(url).append("</url>");
        sb.append("<msg>").append(msg).append("</msg>");
        sb.append("</xml>");
        StringEntity entity = new StringEntity(sb.toString());
        response.setEntity(entity);
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
        // Anything other than GET, HEAD or POST is rejected with an exception that HttpService
        // turns into its own error reply.
        if (!method.equals("GET") && !method.equals("HEAD") && !method.equals("POST")) {
            throw new MethodNotSupportedException(method + " method not supported");
        }
        String url = request.getRequestLine().getUri();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        int qpos = url.indexOf("?");
        if (qpos >= 0) {
            String query = url.substring(qpos + 1);
            if (query.length() > 0) {
                String[] vars = query.split("&");
                for (String v : vars) {
                    int i = v.indexOf("=");
                    // A pair without '=' is dropped; for a repeated key, the later value replaces
                    // the earlier one.
                    if (i < 0) {
                        continue;
                    }
                    String key = URLDecoder.decode(v.substring(0, i), "UTF-8");
                    String value = URLDecoder.decode(v.substring(i + 1), "UTF-8");
                    params.put(key, value);
                }
            }
        }

        if (params.containsKey("type") && params.containsKey("path")
                && "decrypt".equals(params.get("type"))
                && !TextUtils.isEmpty(params.get("path"))) {
            String path = params.get("path");
            String message;
            File file = new File(path);
            if (!file.exists()) {
                message = "File not exists!";
            } else if (!com.didiglobal.booster.instrument.sharedpreferences.io.b.isInMediaFolder(file)) {
                message = "File not in a media folder!";
            } else {
                try {
                    long start = 0;
                    Header rangeHeader = request.getFirstHeader("Range");
                    if (rangeHeader != null && rangeHeader.getValue() != null) {
                        String rangeValue = rangeHeader.getValue();
                        // Takes the text after '=' and splits it on '-': "bytes=100-" gives
                        // ["100"] and start 100, while "bytes=-500" gives an empty first part,
                        // whose Long.valueOf throws and ends in an error reply with the stack
                        // trace.
                        String[] ranges = rangeValue.substring((rangeValue.indexOf("=") + 1)).split("-");
                        if (ranges.length > 0) {
                            start = Long.valueOf(ranges[0]);
                        }
                    }

                    // The stream is opened before the holder is touched, so a failed open leaves
                    // any earlier stream in place.
                    DecryptInputStream is = new DecryptInputStream(path, "1".equals(params.get("pure_audio_mode")));
                    LocalHttpServer.StreamHolder holder = LocalHttpServer.streams.get();
                    if (holder == null) {
                        holder = new LocalHttpServer.StreamHolder();
                        LocalHttpServer.streams.set(holder);
                    }
                    // Requests on one keep-alive connection run in turn on the same worker thread,
                    // so the stream from the previous request is closed here before it is
                    // replaced.
                    if (holder.stream != null) {
                        try {
                            holder.stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    holder.stream = is;
                    // With no Range header, start stays 0 and the reply is still a 206 that covers
                    // the whole content.
                    is.skip(start);
                    // For example, start 100 and length 1000 give "bytes 100-999/1000".
                    String contentRange = "bytes " + start + "-" + (is.getLength() - 1) + "/" + is.getLength();
                    response.setStatusCode(206);
                    response.setHeader("Accept-Ranges", "bytes");
                    response.setHeader("Content-Range", contentRange);
                    response.addHeader("Content-Disposition", "attachment;filename=" + file.getName());
                    response.addHeader("Connection", "keep-alive");
                    BasicHttpEntity basicHttpEntity = new BasicHttpEntity();
                    basicHttpEntity.setContent(is);
                    // The length is read after the skip, so it is whatever the reader reports as
                    // remaining at that point.
                    basicHttpEntity.setContentLength(is.available());
                    response.setEntity(basicHttpEntity);
                    // Returning here keeps the stream open for the entity; it is closed when the
                    // next request replaces it or when the worker releases it.
                    return;

                } catch (Exception e) {
                    message = MediaLog.stackTraceToString(e);
                }
            }
            sendError(response, method, url, message);
        } else {
            // Reached when type is not "decrypt" or path is missing or empty.
            sendError(response, method, url, "Condition does not match!");
        }
    }
}
