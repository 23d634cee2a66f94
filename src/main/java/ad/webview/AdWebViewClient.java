/*
 * Web view client for HTML ads that reports page load start and success with elapsed time. Any
 * navigation to a url other than the ad's html is handled as a click. A click notifies the click
 * listener, marks banners as clicked and cancels their pending hideRunnable, opens the url through
 * CommonUtils.openDeepLink, and fires the ad's click trackers.
 */
package ad.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrono.sdk.callback.b;
import com.torrono.sdk.response.AdContent;
import com.galrifen.player.common.init.CommonUtils;

import ad.util.AdReporter;
import ad.util.AdTracker;

public class AdWebViewClient extends WebViewClient {

    public interface PageListener {
        void onFinished();
    }

    public final AdContent adContent;
    public final Context context;
    public final String placement;
    public final b clickListener;
    public final Handler handler;
    public final Runnable hideRunnable;
    public final PageListener pageListener;

    /**
     * Set in onPageStarted and read in onPageFinished to compute load_tm.
     */
    public long pageStartTime;

    public AdWebViewClient(AdContent adContent, Context context, String placement,
            b clickListener, Handler myHandler,
            Runnable hideRunnable, PageListener pageListener) {
        this.adContent = adContent;
        this.context = context;
        this.placement = placement;
        this.clickListener = clickListener;
        this.handler = myHandler;
        this.hideRunnable = hideRunnable;
        this.pageListener = pageListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String loadtm = String.valueOf(System.currentTimeMillis() - pageStartTime);
        // HTML content has no image size or gif flag, so both are null.
        AdReporter.reportLoadSuccess(adContent, null, loadtm, context, null, placement);
        PageListener l = pageListener;
        if (l != null) {
            l.onFinished();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageStartTime = System.currentTimeMillis();
        AdReporter.reportLoadStart(adContent, context, placement);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // TextUtils.equals tolerates nulls. Loading the ad's own html returns false so the web
        // view proceeds normally.
        if (!TextUtils.equals(adContent.html, url)) {
            if (clickListener != null) {
                clickListener.click();
            }

            // placement must not be null here.
            if (placement.equals("banner")) {
                adContent.clickAd = true;
                handler.removeCallbacks(hideRunnable);
            }

            CommonUtils.openDeepLink(cn.bingoogolapple.qrcode.core.a.appContext, url, url, adContent, "0", placement,
                    false, false);
            AdTracker.reportClicks(adContent);
            // Returning true stops the web view from loading the clicked url itself.
            return true;
        } else {
            return false;
        }
    }
}
