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
import com.torrono.sdk.ui.view.r;
import com.veltetor.videoplaymd.R;

import app.sdk.core.data.AdData;
import app.model.BitmapPair;
import ad.webview.AdWebViewClient;
import ad.util.AdReporter;
import ad.util.ImageLoader;

/**
 * Each callback is forwarded only when a listener is set; otherwise it does nothing. e() also
 * binds adData, so adData must be set before e() runs.
 */
public class BannerAdListener2 implements c {

    public e listener;
    public final Context context;
    public final BannerAdView bannerView;
    public AdData adData;
    public String tag;

    public BannerAdListener2(Context context, BannerAdView bannerView) {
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
        bannerView.k = adContent;

        AdInfoView adInfoView = bannerView.l.findViewById(R.id.ahv);
        adInfoView.c(adContent, "banner");

        TextView ctaView = adInfoView.findViewById(R.id.aiw);

        bannerView.d.setVisibility(View.VISIBLE);
        bannerView.e.setVisibility(View.GONE);
        // A null show_type throws here. HTML ads render from inline markup with JavaScript on and
        // a null base URL, and they skip the native branch along with its image-load report.
        if (adContent.show_type.equals("html")) {
            String html = adContent.html;
            bannerView.e.setVisibility(View.VISIBLE);
            bannerView.e.setWebViewClient(new AdWebViewClient(adContent, bannerView.getContext(), "banner", new com.torrono.sdk.ui.view.e(bannerView), bannerView.o, bannerView.p, null));
            bannerView.e.setOnTouchListener(r.a);
            bannerView.e.setHorizontalScrollBarEnabled(false);
            bannerView.e.setVerticalScrollBarEnabled(false);
            WebSettings webSettings = bannerView.e.getSettings();
            webSettings.setJavaScriptEnabled(true);
            bannerView.e.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } else {
            AdContent _adContent = adContent;
            // 设置广告文字内容
            if (bannerView.f_3 != null) {
                if (_adContent.title != null) {
                    bannerView.f_3.setText(_adContent.title);
                }
            }
            if (bannerView.g != null) {
                if (!TextUtils.isEmpty(_adContent.desc)) {
                    bannerView.g.setText(_adContent.desc);
                }
            }

            // 设置icon图片
            BitmapPair pair = ImageLoader.imageCache.get(_adContent.req_id);
            // Both images come from the one cache entry for req_id. With no entry, both images are
            // left as they were.
            if (bannerView.i != null) {
                if (pair != null) {
                    bannerView.i.setImageBitmap(pair.thumbnail);
                }
            }
            // 设置cover图片
            if (bannerView.j != null) {
                if (pair != null) {
                    bannerView.j.setImageBitmap(pair.image);
                }
            }

            // 设置cta内容
            if (bannerView.h_2 != null) {
                // The CTA is hidden when ad_btn is null or empty.
                if (!TextUtils.isEmpty(_adContent.ad_btn)) {
                    bannerView.h_2.setVisibility(View.VISIBLE);
                    bannerView.h_2.setText(_adContent.ad_btn);
                } else {
                    bannerView.h_2.setVisibility(View.GONE);
                }
            }
            AdReporter.reportImageLoad(bannerView.getContext(), _adContent, "banner");
        }
        // The click listener and h() run for both HTML and native ads.
        bannerView.d.setOnClickListener(new com.torrono.sdk.ui.view.c(bannerView));
        bannerView.h();
    }
}
