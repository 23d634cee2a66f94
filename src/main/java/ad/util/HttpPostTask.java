/*
 * Sends an HTTP POST with a JSON body and reports the result to a listener, meant to run on a
 * background thread. run opens the connection, writes the json string and then the payload into
 * the same request body, and reads the whole response on HTTP 200. The text goes to
 * ResponseCall.doSuccess, while other status codes and thrown exceptions go to doFail.
 */
package ad.util;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.torrono.sdk.response.ResponseCall;
import com.torrono.sdk.response.StringCallbackListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpPostTask implements Runnable {

    public final String url;
    public final StringBuffer payload;
    public final Context context;
    public final StringCallbackListener listener;
    public final String json;
    public PrintWriter writer;

    /**
     * The hasSession argument is accepted but not stored.
     */
    public HttpPostTask(String url, boolean hasSession, String json, StringBuffer payload, Context context, StringCallbackListener listener) {
        this.url = url;
        this.json = json;
        this.payload = payload;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setRequestProperty("Content-Type", "application/Json; charset=UTF-8");
            connection.setRequestMethod("POST");
            // Times are in milliseconds: 5 seconds to connect and 10 seconds for each read.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The json bytes go first and the payload text follows, so a json of {"a":1} with an
            // empty payload sends exactly {"a":1}.
            byte[] outputInBytes = json.getBytes("UTF-8");
            OutputStream os = connection.getOutputStream();
            os.write(outputInBytes);
            os.flush();
            // The PrintWriter wraps the same stream, so its output is added after the json bytes.
            writer = new PrintWriter(os);
            writer.write(payload.toString());
            writer.flush();
            writer.close();
            os.close();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuffer stringBuffer = new StringBuffer();

                String readLine;
                // readLine drops line breaks, so a body of a, newline, b arrives as ab.
                while ((readLine = reader.readLine()) != null) {
                    stringBuffer.append(readLine);
                }

                reader.close();
                inputStream.close();
                new ResponseCall<StringBuffer>(context, listener).doSuccess(stringBuffer);
            } else {
                new ResponseCall<StringBuffer>(context, listener).doFail(new NetworkErrorException("response error code:" + responseCode));
            }
        } catch (Exception e) {
            // A null listener means an exception is dropped without any callback.
            if (listener != null) {
                new ResponseCall<>(context, listener).doFail(e);
            }

        } finally {
            // Runs on success and on failure alike, so the connection is always released once
            // opened.
            if (connection != null) connection.disconnect();
        }
    }
}
