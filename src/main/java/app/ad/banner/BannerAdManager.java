/*
 * Relays each callback to an optional listener, and e() also renders the ad held in adData into
 * the BannerAdView. The rendering path depends on the content's show_type. HTML content is loaded
 * into the view's WebView; any other type fills the title, description, cached images and
 * call-to-action text. Both paths then wire the placeholder click listener and the attach
 * listener. adData must be assigned before e() runs, because e() reads adData.content without a
 * null check.
 */
package app.ad.banner;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.torrono.sdk.callback.c;
import com.torrono.sdk.callback.e;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.ui.view.AdInfoView;
import com.torrono.sdk.ui.view.BannerAdView;
import adsdk.impl.core.loader.AdLoader;
import com.veltetor.videoplaymd.R;

import app.sdk.core.data.AdData;
import app.model.BitmapPair;
import ad.webview.AdWebViewClient;
import ad.util.AdReporter;
import ad.util.ImageLoader;

public class BannerAdManager implements c {

    /**
     * Optional. When it is null, each callback skips forwarding and only does its own local work.
     */
    public e listener;
    public final Context context;
    public final BannerAdView bannerView;
    /**
     * Holds the content that e() renders. It is assigned from outside after construction.
     */
    public AdData adData;
    public String tag;
    public AdLoader adLoader;

    public BannerAdManager(Context context, BannerAdView bannerView) {
        this.bannerView = bannerView;
        this.context = context;
    }

    @Override
    public void a() {
        if (listener != null) {
            this.listener.a();
        }
    }

    @Override
    public void b() {
        if (listener != null) {
            this.listener.b();
        }
    }

    @Override
    public void c(com.torrono.sdk.statics.ErrorCode error) {
        if (listener != null) {
            this.listener.c(error);
        }
    }

    @Override
    public void d() {
        if (listener != null) {
            this.listener.d();
        }
    }

    @Override
    public void e() {
        if (listener != null) {
            this.listener.e();
        }
        AdContent adContent = adData.content;
        bannerView.adContent = adContent;

        AdInfoView adInfoView = bannerView.inflatedView.findViewById(R.id.ahv);
        adInfoView.bindClickListeners(adContent, "banner");

        TextView ctaView = adInfoView.findViewById(R.id.aiw);

        // Resets the view to show the placeholder and hide the WebView. Only the HTML branch turns
        // the WebView back on, so a non-HTML ad does not leave an earlier page showing.
        bannerView.placeholder.setVisibility(View.VISIBLE);
        bannerView.webView.setVisibility(View.GONE);
        if (adContent.show_type.equals("html")) {
            String html = adContent.html;
            bannerView.webView.setVisibility(View.VISIBLE);
            bannerView.webView.setWebViewClient(new AdWebViewClient(adContent, bannerView.getContext(), "banner", new com.torrono.sdk.ui.view.e(bannerView), bannerView.handler, bannerView.refreshTask, null));
            bannerView.webView.setOnTouchListener(ad.video.view.MoveTouchFlagListener.instance);
            bannerView.webView.setHorizontalScrollBarEnabled(false);
            bannerView.webView.setVerticalScrollBarEnabled(false);
            WebSettings webSettings = bannerView.webView.getSettings();
            // JavaScript is enabled before loading. The markup is then loaded as UTF-8 with a null
            // base URL.
            webSettings.setJavaScriptEnabled(true);
            bannerView.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            AdContent _adContent = adContent;
            // 设置广告文字内容
            if (bannerView.titleView != null) {
                // Text is only overwritten when the content has a value, so a null title or an
                // empty description leaves the text the view already shows.
                if (_adContent.title != null) {
                    bannerView.titleView.setText(_adContent.title);
                }
            }
            if (bannerView.bodyText != null) {
                if (!TextUtils.isEmpty(_adContent.desc)) {
                    bannerView.bodyText.setText(_adContent.desc);
                }
            }

            // 设置icon图片
            BitmapPair pair = ImageLoader.imageCache.get(_adContent.req_id);
            // Images come from ImageLoader's cache keyed by req_id. The icon gets the thumbnail
            // and the cover gets the full image. If nothing is cached for that id, the pair is
            // null and both images keep their current bitmaps.
            if (bannerView.iconImage != null) {
                if (pair != null) {
                    bannerView.iconImage.setImageBitmap(pair.thumbnail);
                }
            }
            // 设置cover图片
            if (bannerView.coverImage != null) {
                if (pair != null) {
                    bannerView.coverImage.setImageBitmap(pair.image);
                }
            }

            // 设置cta内容
            if (bannerView.ctaView != null) {
                // The button is shown only when ad_btn is non-empty. For example, an ad_btn of ""
                // sets it to GONE so it takes no layout space.
                if (!TextUtils.isEmpty(_adContent.ad_btn)) {
                    bannerView.ctaView.setVisibility(View.VISIBLE);
                    bannerView.ctaView.setText(_adContent.ad_btn);
                } else {
                    bannerView.ctaView.setVisibility(View.GONE);
                }
            }
            AdReporter.reportImageLoad(bannerView.getContext(), _adContent, "banner");
        }
        // Runs after either branch, so HTML and non-HTML banners get the same placeholder click
        // handling and attach registration.
        bannerView.placeholder.setOnClickListener(new com.torrono.sdk.ui.view.c(bannerView));
        bannerView.registerAttachListener();
    }
}
