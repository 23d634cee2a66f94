/*
 * Runs a subtitle search on a background thread and reports the result to a listener. SearchTask
 * logs in first when the shared session is older than the expiration time and stores the token. It
 * then builds the search criteria from the query string and language and calls the client's search
 * with the token. Callers must set query and language before they execute a task. Any failure ends
 * in a null result, which is still passed to the listener.
 */
package com.galrifen.subt.rpc;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.galrifen.subt.model.OSStatus;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SubtitleSearcher {

    public static interface SearchListener {
        public void onResult(SearchResult result);
    }

    /**
     * Fifteen minutes in milliseconds: 1000 * 60 * 15 = 900000.
     */
    private static final long SESSION_EXPIRATION_TIME = 1000 * 60 * 15;
    public AsyncTask<Void, Void, SearchResult> searchTask;
    public SearchResult result;
    public SearchListener listener;
    public String language;
    public RpcRequest query;
    /**
     * Static, so every searcher shares one session token and login time; a new instance does not
     * force a new login.
     */
    public static String token;
    public RpcClient client;
    /**
     * Starts at 0, so the first task always logs in.
     */
    public static long lastLoginTime;

    public SubtitleSearcher(SearchListener listener) throws MalformedURLException {
        this.listener = listener;
        this.client = new RpcClient();
    }

    /**
     * Inner class that reads and writes the outer searcher's client, query, language, result and
     * listener fields.
     */
    public class SearchTask extends AsyncTask<Void, Void, SearchResult> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public SearchResult doInBackground(Void... arg0) {

            try {
                // Log in again once the session has expired
                if (System.currentTimeMillis() - lastLoginTime > SESSION_EXPIRATION_TIME) {
                    // Login parameters in order: two empty strings, language "eng", and the
                    // client's user agent.
                    ArrayList<Object> loginParams = new ArrayList<Object>();
                    loginParams.add("");
                    loginParams.add("");
                    loginParams.add("eng");
                    loginParams.add(RpcClient.USER_AGENT);
                    Map<String, Object> loginResult;
                    try {
                        loginResult = client.invoke(RpcClient.RpcMethod.LOGIN, loginParams);
                    } catch (OpenSubtitlesException e) {
                        e.printStackTrace();
                        loginResult = null;
                    }
                    // The listener then gets null.
                    if (loginResult == null) return null;
                    token = (String) loginResult.get("token");
                    // An empty token gives a result with only the returned status, looked up under
                    // the key "OSStatus". lastLoginTime is not updated, so the next task tries to
                    // log in again.
                    if (TextUtils.isEmpty(SubtitleSearcher.token)) return new SearchResult((OSStatus) loginResult.get(OSStatus.class.getSimpleName()), null);
                    lastLoginTime = System.currentTimeMillis();
                }

                ArrayList<Object> params = new ArrayList<Object>();
                File tmdbFile = new File("");
                if (tmdbFile.exists()) params.add(client.searchByFile(tmdbFile, language));
                String qString = query.queryString;
                if (qString == null) qString = "";
                // A null or empty query string adds no query criterion.
                if (!qString.equals("")) params.add(client.searchByQuery(qString, language, -1, -1));
                String imdbid = "";
                if (!imdbid.equals("")) {
                    HashMap<String, Object> imdbQuery = new HashMap<String, Object>();
                    imdbQuery.put("imdbid", "");
                    imdbQuery.put("sublanguageid", language);
                    params.add(imdbQuery);
                }
                // The criteria list may be empty when no criterion was added.
                result = client.search(token, params);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return result;
        }

        @Override
        public void onPostExecute(SearchResult result) {
            super.onPostExecute(result);
            // AsyncTask calls this on the main thread, and the listener also gets null results.
            listener.onResult(result);
        }
    }

}
