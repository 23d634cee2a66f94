package com.galrifen.subt.rpc;

import com.galrifen.subt.model.OSStatus;
import com.galrifen.subt.model.OSubtitle;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OpenSubtitles XML-RPC calls over Apache XML-RPC; Double and Integer go out through SerializerFactory.
 */
public class RpcClient {

    public static final String USER_AGENT = "TemporaryUserAgent";
    /**
     * The XML-RPC endpoint; read when a client is made. The host setting (system property api.host) points it at
     * {@code <api.host>/xml-rpc}.
     */
    public static String serverUrl = System.getProperty("api.host") != null ? System.getProperty("api.host") + "/xml-rpc"
            : "https://api.opensubtitles.org/xml-rpc";

    public enum RpcMethod {
        LOGIN("LogIn"), SEARCH("SearchSubtitles");

        public final String methodName;

        RpcMethod(String methodName) {
            this.methodName = methodName;
        }
    }

    private final XmlRpcClient client;

    public RpcClient() throws MalformedURLException {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(serverUrl));
        config.setUserAgent(USER_AGENT);
        config.setConnectionTimeout(15000);
        config.setReplyTimeout(15000);
        client = new XmlRpcClient();
        client.setConfig(config);
        client.setTypeFactory(new SerializerFactory(client));
    }

    /**
     * The reply struct, with its "status" also put under OSStatus' simple name.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> invoke(RpcMethod method, List<Object> params) throws OpenSubtitlesException {
        try {
            Map<String, Object> result = new HashMap<>((Map<String, Object>) client.execute(method.methodName, params));
            result.put(OSStatus.class.getSimpleName(), new OSStatus((String) result.get("status")));
            return result;
        } catch (XmlRpcException | ClassCastException e) {
            throw new OpenSubtitlesException(method.methodName + " failed", e);
        }
    }

    public Map<String, Object> searchByQuery(String query, String language, int season, int episode) {
        Map<String, Object> criterion = new HashMap<>();
        criterion.put("query", query);
        criterion.put("sublanguageid", language);
        if (season >= 0) criterion.put("season", season);
        if (episode >= 0) criterion.put("episode", episode);
        return criterion;
    }

    public Map<String, Object> searchByFile(File file, String language) throws IOException {
        Map<String, Object> criterion = new HashMap<>();
        criterion.put("moviehash", movieHash(file));
        criterion.put("moviebytesize", String.valueOf(file.length()));
        criterion.put("sublanguageid", language);
        return criterion;
    }

    public SearchResult search(String token, List<Object> criteria) throws OpenSubtitlesException {
        List<Object> params = new ArrayList<>();
        params.add(token);
        params.add(criteria.toArray());
        Map<String, Object> reply = invoke(RpcMethod.SEARCH, params);
        SearchResult result = new SearchResult();
        result.status = (OSStatus) reply.get(OSStatus.class.getSimpleName());
        result.subtitles = new ArrayList<>();
        // "data" is false when nothing matched
        if (reply.get("data") instanceof Object[]) {
            for (Object item : (Object[]) reply.get("data")) {
                if (item instanceof Map) result.subtitles.add(OSubtitle.fromMap((Map<?, ?>) item));
            }
        }
        return result;
    }

    /**
     * The OpenSubtitles hash: the size plus the little-endian 64-bit words of the first and last 64 KiB.
     */
    private static String movieHash(File file) throws IOException {
        long size = file.length();
        long hash = size;
        int chunk = (int) Math.min(65536, size);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            for (long start : new long[]{0, Math.max(0, size - chunk)}) {
                byte[] buf = new byte[chunk];
                in.seek(start);
                in.readFully(buf);
                for (int i = 0; i + 8 <= chunk; i += 8) {
                    long word = 0;
                    for (int b = 7; b >= 0; b--) word = (word << 8) | (buf[i + b] & 0xff);
                    hash += word;
                }
            }
        }
        return String.format("%016x", hash);
    }
}
