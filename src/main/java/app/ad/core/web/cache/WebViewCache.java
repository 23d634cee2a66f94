package app.ad.core.web.cache;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.ad.core.download.listener.DownloadListener;

/** The web views of interactive ads, kept by request id, and the listeners of their downloads. */
public class WebViewCache {
    private static final WebViewCache INSTANCE = new WebViewCache();
    public final Map<String, WebView> webViews = new HashMap<>();
    public final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public static WebViewCache getInstance() {
        return INSTANCE;
    }
}
