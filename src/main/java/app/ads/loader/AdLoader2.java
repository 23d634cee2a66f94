/*
 * Handles the response to an ad request and prepares the first returned ad for display.
 * requestCallback receives the server Result. If the result is empty or not a success, it maps the
 * status to an ErrorCode and reports failure. Otherwise it parses each ad's VAST XML into that
 * ad's own fields, resolves a playable video URL through a shared local caching proxy, and hands
 * off to BitmapLoadTask on the static executor. That task posts successTask or LoadFailureNotifier
 * back to the main thread through mainHandler. Every notification path casts listener to
 * AdBuilder.LoadCallback, so the listener must be of that type.
 */
package app.ads.loader;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import app.model.VastLinear;
import app.model.AdDetailHolder;
import app.model.AdLink;
import app.model.VastStruct;
import app.model.AdSegment;
import app.model.EmptyModel;
import ad.sdk.core.net.error.AdFailure;
import ad.util.AdLogger;
import ad.util.AdReporter;
import app.ads.sdk.videocache.ProxyCache;
import app.ads.sdk.videocache.ProxyConfig;
import app.ads.sdk.videocache.ProxyPinger;
import app.ads.sdk.videocache.file.CacheWorker;
import app.ads.sdk.videocache.file.FileNameHasher;
import app.ads.sdk.videocache.file.SizeLimiter;
import app.ads.sdk.videocache.headers.EmptyHeaderInjector;
import app.ads.sdk.videocache.sourcestorage.SourceInfoStore;

import com.torrono.sdk.builder.AdBuilder;
import com.torrono.sdk.callback.AdLoadListener;
import com.torrono.sdk.callback.BidListener;
import com.torrono.sdk.callback.RequestCallback;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.AdResponse;
import com.torrono.sdk.response.Image;
import com.torrono.sdk.response.Result;
import com.torrono.sdk.statics.ErrorCode;
import com.galrifen.player.common.init.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdLoader2 {

    /**
     * Elapsed milliseconds since startTime, as a decimal string. It is recomputed on each failure
     * report and on success just before the pull is reported.
     */
    public String loadTime;
    /**
     * Request start in epoch milliseconds. Every loadTime is System.currentTimeMillis() minus this
     * value, so it must be assigned before the request callback fires or the reported durations
     * are meaningless.
     */
    public long startTime;
    /**
     * The first ad of the latest successful response. It is assigned in onSuccess before any task
     * that reads it is scheduled, and is later read by BitmapLoadTask, successTask and
     * LoadFailureNotifier.
     */
    public AdContent adContent;

    public final Context context;
    public final String adUnitId;
    public final String placement;
    public final AdLoadListener listener;
    /**
     * Bound to the main looper, so listener callbacks and changes to the builder's state run on
     * the UI thread even though image loading runs on the executor.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so every loader shares one cached pool and idle threads are reused across requests
     * instead of being created for each load.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    public Map<String, String> extraParams;

    /**
     * Posted to mainHandler once images are ready, or at once for HTML ads. It marks the content
     * loaded, attaches it to the owning AdBuilder (this$0) and to the static adCache under that
     * builder's cacheKey, and reports a won bid with the ad's bid_price. When showOnLoad is set,
     * it shows the ad immediately. It does nothing if adContent or listener is null.
     */
    public final Runnable successTask = new Runnable() {
        @Override
        public final void run() {
            AdContent content = AdLoader2.this.adContent;
            if (content != null && AdLoader2.this.listener != null) {
                AdBuilder.LoadCallback callback = (AdBuilder.LoadCallback) AdLoader2.this.listener;
                content.isLoad = true;
                AdBuilder builder = callback.this$0;
                builder.adContent = content;
                AdBuilder.adCache.put(builder.cacheKey, content);
                BidListener bidListener = callback.this$0.bidListener;
                if (bidListener != null) {
                    bidListener.onBidResult(true, content.bid_price);
                }
                if (callback.showOnLoad) {
                    // The entry is removed before showAd, so an ad that is shown immediately is
                    // not left behind in adCache.
                    AdBuilder.adCache.remove(callback.this$0.cacheKey);
                    callback.this$0.showAd(content);
                }
            }
        }
    };

    /**
     * Bridges the network request to the loading pipeline. Failures are reported directly, and
     * successes are validated, parsed, given a video URL and passed on to image loading.
     */
    public RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onFailure(AdFailure response) {
            // Every transport or server failure reaches the listener as the same server-data
            // error, while the pull-fail report keeps the failure's own code and message.
            super.onFailure(response);
            AdLogger.error(response.getCode() + response.getMessage());
            loadTime = String.valueOf(System.currentTimeMillis() - startTime);
            AdReporter.reportPullFail(loadTime, adUnitId, context, placement, response.getCode(), response.getMessage());
            if (listener != null) {
                ((AdBuilder.LoadCallback) listener).onLoadFailed(ErrorCode.FLATErrorCodeServerDataError);
            }
        }

        @Override
        public void onSuccess(Object object) {
            // The payload must be a Result or null. Null is handled below, but any other type
            // throws ClassCastException here.
            Result result = (Result) object;
            if (result != null) {
                AdLogger.debug("req :adUnitId = " + adUnitId + ", suc : msg = " + result.msg + ", status = " + result.status);
            }
            // isAdEmpty is false only when status is 1 and the first ad exists, which is what
            // makes the later ads.get(0) accesses valid.
            if (isAdEmpty(result)) {
                ErrorCode errorCode;
                if (result != null) {
                    // Known server statuses get specific codes. For example, status 40101 yields
                    // FLATErrorCodeAdNotExist. Any other status, including status 1 with an empty
                    // ad list, falls through to FLATErrorCodeNoAdData.
                    switch(result.status) {
                        case 40003:
                            errorCode = ErrorCode.FLATErrorCodeNotValidate;
                            break;
                        case 40101:
                            errorCode = ErrorCode.FLATErrorCodeAdNotExist;
                            break;
                        case 40102:
                            errorCode = ErrorCode.FLATErrorCodeAdxCurtains;
                            break;
                        case 40103:
                            errorCode = ErrorCode.FLATErrorCodeNotMatchAdvertising;
                            break;
                        default:
                            errorCode = ErrorCode.FLATErrorCodeNoAdData;
                    }
                } else {
                    errorCode = ErrorCode.FLATErrorCodeNoAdData;
                }

                reportError(errorCode);
            } else {
                // adContent is the same object as the first list entry, so the VAST fields the
                // loop below writes into that entry are visible through adContent.
                adContent = ((AdResponse) result.data).ads.get(0);
                for (AdContent ad : ((AdResponse) result.data).ads) {
                    if (TextUtils.isEmpty(ad.getVast())) {
                        // An ad without VAST text ends the loop, so any ads after it keep only
                        // their server-provided fields.
                        break;
                    }
                    String inputString = ad.getVast();
                    AdDetailHolder current = null;
                    VastLinear currentDetail = null;
                    // A fresh structure for each ad. Each Creative start tag replaces current and
                    // each Linear replaces currentDetail, so later tags attach to the most
                    // recently opened ones.
                    VastStruct adResponse2 = new VastStruct();
                    // Parse the VAST document into the ad's vast structure
                    XmlPullParser xmlPullParser = Xml.newPullParser();
                    try {
                        xmlPullParser.setInput(new StringReader(inputString));
                        int eventType = xmlPullParser.getEventType();
                        // nextText() consumes an element's text and its end tag, so the next() at
                        // the bottom of the loop moves past the whole element.
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            switch (eventType) {
                                case XmlPullParser.START_DOCUMENT:
                                    break;
                                case XmlPullParser.START_TAG:
                                    String name = xmlPullParser.getName();
                                    Log.d("xmlParser", "start name:" + name);
                                    if ("AdTitle".equals(xmlPullParser.getName())) {
                                        adResponse2.ad.creative.id = xmlPullParser.nextText();
                                    }

                                    if ("Impression".equals(xmlPullParser.getName())) {
                                        adResponse2.ad.creative.keywords.add(xmlPullParser.nextText());
                                    }

                                    if ("Creative".equals(xmlPullParser.getName())) {
                                        current = new AdDetailHolder();
                                        adResponse2.ad.creative.actions.add(current);
                                    }

                                    // Linear attaches to the latest Creative. Duration, MediaFile,
                                    // Tracking, ClickThrough, ClickTracking and StaticResource in
                                    // turn attach to the latest Linear, so each must follow one in
                                    // the document.
                                    if ("Linear".equals(xmlPullParser.getName())) {
                                        currentDetail = new VastLinear();
                                        current.detail = currentDetail;
                                    }

                                    if ("Duration".equals(xmlPullParser.getName())) {
                                        currentDetail.title = xmlPullParser.nextText();
                                    }

                                    if ("MediaFile".equals(xmlPullParser.getName())) {
                                        AdSegment adSegment = new AdSegment();
                                        // Width is stored in start and height in end. parseInt
                                        // throws NumberFormatException if either attribute is
                                        // missing or not an integer, and neither catch clause
                                        // below handles it.
                                        adSegment.end = Integer.parseInt(xmlPullParser.getAttributeValue(null, "height"));
                                        adSegment.start = Integer.parseInt(xmlPullParser.getAttributeValue(null, "width"));
                                        adSegment.text = xmlPullParser.nextText();
                                        currentDetail.segments.add(adSegment);
                                    }

                                    if ("Tracking".equals(xmlPullParser.getName())) {
                                        AdLink adSegment = new AdLink();
                                        // The Tracking element's event attribute is stored in url
                                        // and its text in label.
                                        adSegment.url = xmlPullParser.getAttributeValue(null, "event");
                                        adSegment.label = xmlPullParser.nextText();
                                        currentDetail.links.add(adSegment);
                                    }

                                    if ("ClickThrough".equals(xmlPullParser.getName())) {
                                        currentDetail.tags.category = xmlPullParser.nextText();
                                    }

                                    if ("ClickTracking".equals(xmlPullParser.getName())) {
                                        currentDetail.tags.labels.add(xmlPullParser.nextText());
                                    }

                                    if ("Description".equals(xmlPullParser.getName())) {
                                        adResponse2.ad.creative.name = xmlPullParser.nextText();
                                    }

                                    if ("StaticResource".equals(xmlPullParser.getName())) {
                                        // The StaticResource text is read only to advance past the
                                        // element; each occurrence adds an empty placeholder card.
                                        EmptyModel emptyModel = new EmptyModel();
                                        xmlPullParser.nextText();
                                        currentDetail.cards.add(emptyModel);
                                    }

                                    if ("ImageUrl".equals(xmlPullParser.getName())) {
                                        adResponse2.ad.creative.previewUrl = xmlPullParser.nextText();
                                    }

                                    if ("ImageHeight".equals(xmlPullParser.getName())) {
                                        adResponse2.ad.creative.height = Integer.parseInt(xmlPullParser.nextText());
                                    }

                                    if ("ImageWidth".equals(xmlPullParser.getName())) {
                                        adResponse2.ad.creative.width = Integer.parseInt(xmlPullParser.nextText());
                                    }

                                    if ("Deeplink".equals(xmlPullParser.getName())) {
                                        adResponse2.ad.creative.description = xmlPullParser.nextText();
                                    }
                                    break;
                                case XmlPullParser.END_TAG:
                                    break;
                                default:
                                    break;
                            }
                            eventType = xmlPullParser.next();
                        }
                    } catch (XmlPullParserException e) {
                        // A malformed document or read error is only logged. Whatever was parsed
                        // before the error is still applied to the ad below.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    ad.mVastStruct = adResponse2;
                    if (ad.mVastStruct != null && ad.mVastStruct.ad != null && ad.mVastStruct.ad.creative != null) {
                        // VAST values are copied into the flat ad fields: AdTitle becomes title,
                        // Description desc, Impression URLs imp_trackers, ImageUrl with ImageWidth
                        // and ImageHeight a one-element image list, and Deeplink deep_link.
                        ad.title = ad.mVastStruct.ad.creative.id;
                        ad.desc = ad.mVastStruct.ad.creative.name;
                        ad.imp_trackers = ad.mVastStruct.ad.creative.keywords;
                        ad.image = new ArrayList<>();
                        Image image = new Image();
                        image.url = ad.mVastStruct.ad.creative.previewUrl;
                        image.w = ad.mVastStruct.ad.creative.width;
                        image.h = ad.mVastStruct.ad.creative.height;
                        ad.image.add(image);
                        ad.deep_link = ad.mVastStruct.ad.creative.description;

                        // Only the first Creative with a Linear element is used, because the loop
                        // breaks after one pass over such a Creative.
                        if (!CommonUtils.isListEmpty(ad.mVastStruct.ad.creative.actions)) {
                            for (AdDetailHolder item : ad.mVastStruct.ad.creative.actions) {
                                if (item.detail == null) {
                                    continue;
                                }
                                // ClickThrough gives the landing link and ClickTracking URLs the
                                // click trackers. The Duration text is kept unparsed as duration.
                                ad.link = item.detail.tags.category;
                                ad.click_trackers = item.detail.tags.labels;
                                ad.duration = item.detail.title;

                                // Each video tracker list is taken from this Creative for one VAST
                                // event name, from start through complete.
                                ad.video.imp_trackers = CommonUtils.getHeaderValues("start", item);
                                ad.video.imp2_trackers = CommonUtils.getHeaderValues("firstQuartile", item);
                                ad.video.imp5_trackers = CommonUtils.getHeaderValues("midpoint", item);
                                ad.video.imp7_trackers = CommonUtils.getHeaderValues("thirdQuartile", item);
                                ad.video.impf_trackers = CommonUtils.getHeaderValues("complete", item);

                                try {
                                    // The first MediaFile decides both orientation and video URL.
                                    // For example, width 1280 and height 720 give 1280 > 720, so
                                    // the ad is landscape. With no MediaFile, get(0) throws
                                    // IndexOutOfBoundsException, and the ad is treated as portrait
                                    // with video.url left as it was.
                                    AdSegment adSegment = item.detail.segments.get(0);
                                    ad.isLandscape = adSegment.start > adSegment.end;
                                    ad.video.url = adSegment.text;
                                } catch (NullPointerException | IndexOutOfBoundsException ex) {
                                    ad.isLandscape = false;
                                }
                                break;
                            }
                        }
                    }
                }

                // Only the first ad gets a proxy URL, and only if it has a video URL after
                // parsing.
                if (adContent.video != null && adContent.video.url != null) {
                    // Lazily create the shared local video cache proxy
                    ProxyCache proxyCache = cn.bingoogolapple.qrcode.core.a.videoProxyCache;
                    if (proxyCache == null) {
                        Context appContext = cn.bingoogolapple.qrcode.core.a.appContext;
                        SourceInfoStore sourceInfoStore = new SourceInfoStore(appContext);
                        File cacheDir = null;
                        // Defaults to empty, so a failure reading the storage state falls through
                        // to internal storage.
                        String storageState = "";
                        try {
                            storageState = Environment.getExternalStorageState();
                        } catch (NullPointerException e) {
                        }
                        // The cache location is chosen in this order: Android/data/<package>/cache
                        // on mounted external storage if it exists or can be created, then the
                        // context's cache directory, then a fixed internal path. cacheDir is
                        // therefore never null after these checks.
                        if ("mounted".equals(storageState)) {
                            File externalStorageDirectory = Environment.getExternalStorageDirectory();
                            File androidDir = new File(externalStorageDirectory, "Android");
                            File dataDir = new File(androidDir, "data");
                            String packageName = appContext.getPackageName();
                            File packageDir = new File(dataDir, packageName);
                            File externalCacheDir = new File(packageDir, "cache");
                            if (externalCacheDir.exists() || externalCacheDir.mkdirs()) {
                                cacheDir = externalCacheDir;
                            }
                        }
                        if (cacheDir == null) {
                            cacheDir = appContext.getCacheDir();
                        }
                        if (cacheDir == null) {
                            cacheDir = new File("/data/data/" + appContext.getPackageName() + "/cache/");
                        }
                        File videoCacheDir = new File(cacheDir, "video-cache");
                        // 536870912 equals 512 × 1024 × 1024. The limiter, name hasher, source
                        // store and empty header injector together make up the proxy
                        // configuration.
                        SizeLimiter sizeLimiter = new SizeLimiter(536870912L);
                        FileNameHasher nameHasher = new FileNameHasher();
                        EmptyHeaderInjector headerInjector = new EmptyHeaderInjector();
                        ProxyConfig proxyConfig = new ProxyConfig(videoCacheDir, nameHasher, sizeLimiter, sourceInfoStore, headerInjector);
                        proxyCache = new ProxyCache(proxyConfig);
                        cn.bingoogolapple.qrcode.core.a.videoProxyCache = proxyCache;
                    }
                    // Before Lollipop, the remote URL is used directly, with no proxy or cache.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        adContent.proxyUrl = adContent.video.url;
                    } else {
                        String url = adContent.video.url;
                        if (url == null) {
                            throw new NullPointerException("Url can't be null!");
                        }
                        ProxyConfig config = proxyCache.config;
                        // The expected file name comes from the same name generator the proxy is
                        // configured with, so an existing local copy is found without contacting
                        // the proxy.
                        if (!new File(config.cacheRoot, config.nameGenerator.generate(url)).exists()) {
                            // Route through the local proxy only if it answers a ping
                            ProxyPinger pinger = proxyCache.pinger;
                            // Makes up to three pings with doubling timeouts of 70, 140 and 280
                            // ms. A ping that times out, throws or returns false counts as a
                            // failed attempt.
                            int timeout = 70;
                            int attempts = 0;
                            boolean pinged = false;
                            while (attempts < 3) {
                                try {
                                    if (pinger.pingExecutor.submit(pinger.new PingTask()).get(timeout, TimeUnit.MILLISECONDS)) {
                                        pinged = true;
                                        break;
                                    }
                                } catch (TimeoutException | InterruptedException | ExecutionException e) {
                                }
                                attempts++;
                                timeout *= 2;
                            }
                            if (!pinged) {
                                List<Proxy> proxies;
                                try {
                                    ProxySelector selector = ProxySelector.getDefault();
                                    proxies = selector.select(new URI(pinger.getPingUrl()));
                                } catch (URISyntaxException e) {
                                    throw new IllegalStateException(e);
                                }
                                String.format(Locale.US,
                                        "Error pinging server (attempts: %d, max timeout: %d). If you see this message, please, report at https://github.com/danikula/AndroidVideoCache/issues/134. Default proxies are: %s",
                                        attempts, timeout / 2, proxies);
                            }
                            // If no ping succeeded, url stays the original remote address.
                            if (pinged) {
                                String encodedUrl;
                                try {
                                    encodedUrl = URLEncoder.encode(url, "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    throw new RuntimeException("Error encoding url", e);
                                }
                                // The remote URL is URL-encoded as a single path segment after the
                                // loopback host and proxy port; for example, ':' becomes %3A and
                                // '/' becomes %2F.
                                url = String.format(Locale.US, "http://%s:%d/%s", "127.0.0.1", proxyCache.port, encodedUrl);
                            }
                        } else {
                            // A local copy already exists. A TouchTask is queued on the cache's
                            // disk-usage worker, and playback uses the file URI instead of the
                            // network.
                            ProxyConfig cachedConfig = proxyCache.config;
                            File cachedFile = new File(cachedConfig.cacheRoot, cachedConfig.nameGenerator.generate(url));
                            CacheWorker diskUsage = (CacheWorker) proxyCache.config.diskUsage;
                            diskUsage.worker.submit(diskUsage.new TouchTask(cachedFile));
                            url = Uri.fromFile(cachedFile).toString();
                        }
                        adContent.proxyUrl = url;
                    }
                }
                // Image loading runs off the main thread. The task posts the final success or
                // failure back through mainHandler.
                AdLoader2.executor.execute(new BitmapLoadTask(AdLoader2.this));
            }
        }

        // The checks run in order, so each cast and get(0) executes only after the earlier parts
        // are known to be non-null. data is assumed to be an AdResponse.
        private boolean isAdEmpty(Result result) {
            return result == null || result.status != 1 || result.data == null
                    || CommonUtils.isListEmpty(((AdResponse) result.data).ads)
                    || ((AdResponse) result.data).ads.get(0) == null;
        }
    };

    /**
     * The listener is copied once here, so assigning LoaderConfig.listener after construction has
     * no effect on this loader.
     */
    public AdLoader2(LoaderConfig config) {
        this.adUnitId = config.adUnitId;
        this.context = config.context;
        this.placement = config.placement;
        this.listener = config.listener;
    }

    /**
     * Request parameters for one loader. listener is the only mutable field and is set after
     * construction.
     */
    public static class LoaderConfig {

        public final Context context;
        public final String adUnitId;
        public final String placement;

        public AdLoadListener listener;

        public LoaderConfig(Context context, String adUnitId, String placement) {
            this.context = context;
            this.adUnitId = adUnitId;
            this.placement = placement;
        }
    }

    /**
     * Notifies the listener first, then logs the error and reports a pull failure with the error's
     * own code and message and the elapsed loadTime.
     */
    public final void reportError(ErrorCode errorCode) {
        if (listener != null) {
            ((AdBuilder.LoadCallback) listener).onLoadFailed(errorCode);
        }
        AdLogger.error(errorCode.toString());
        loadTime = String.valueOf(System.currentTimeMillis() - startTime);
        AdReporter.reportPullFail(loadTime, adUnitId, context, placement, errorCode.code, errorCode.msg);
    }


}
