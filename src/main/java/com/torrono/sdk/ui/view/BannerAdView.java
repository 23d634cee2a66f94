package com.torrono.sdk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrono.sdk.callback.e;
import com.torrono.sdk.response.AdContent;
import com.veltetor.videoplaymd.R;

import adsdk.impl.core.loader.AdLoader;
import app.ad.banner.BannerAdManager;
import ad.util.AdReporter;
import ad.video.view.AttachAwareAdView;
import com.galrifen.player.common.init.CommonUtils;

// EN: Banner ad view.
// ZH: 横幅广告视图。
public class BannerAdView extends AttachAwareAdView {

    public static final int DEFAULT_STYLE = 0;

    // EN: ImageView for ad Icon.
    // ZH: 广告 Icon 图片视图。
    public ImageView iconImage;

    // EN: ImageView for background cover.
    // ZH: 背景封面图片视图。
    public ImageView coverImage;

    // EN: Main-thread handler for the refresh countdown.
    // ZH: 用于刷新倒计时的主线程处理程序。
    public final Handler handler = new Handler(Looper.getMainLooper());

    // EN: Refresh countdown. AdContent#refresh_time.
    // ZH: 刷新倒计时。AdContent#refresh_time
    public int refreshCountdown;

    // EN: Ad info for use.
    // ZH: 广告内容数据实例。
    public AdContent adContent;

    // EN: Ad size, 0 or 1, 1 by default.
    // ZH: 广告位大小，0或1，默认为1。
    public int bannerSize;

    // EN: HTML ad.
    // ZH: HTML广告类型
    public AdWebView webView;

    // EN: Title text view.
    // ZH: 单行文字视图-标题。
    public TextView titleView;

    // EN: Body context text view.
    // ZH: 多行文字视图-描述。
    public TextView bodyText;

    // EN: Guide text view.
    // ZH: 点击按钮-点击。
    public TextView ctaView;

    // EN: Placeholder for image.
    // ZH: 图片占位。
    public View placeholder;

    // EN: Banner ad manager.
    // ZH: 横幅广告管理器。
    public BannerAdManager adManager;

    // EN: Inflated banner layout.
    // ZH: 填充的横幅布局。
    public View inflatedView;

    // EN: Initialize and inflate banner layout, init banner manager.
    // ZH: 初始化和填充播放器布局，并初始化横幅管理器。
    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        readAttributes(context, attrs);
        adManager = new BannerAdManager(context, this);
    }

    // EN: Read some attributes from attr.xml.
    // ZH: 从attr.xml中读取一些属性。
    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        adManager = new BannerAdManager(context, this);
    }

    // EN: Set size and init ad view.
    // ZH: 设置尺寸和初始化广告视图。
    public final void inflateForSize(int size) {
        // Size 0 picks layout lh; every other value picks lg.
        int layoutId = size == 0 ? R.layout.lh : R.layout.lg;
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the whole banner.
        inflatedView = LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        placeholder = inflatedView.findViewById(R.id.ahu);
        webView = inflatedView.findViewById(R.id.ai4);
        titleView = inflatedView.findViewById(R.id.ai3);
        bodyText = inflatedView.findViewById(R.id.ai1);
        ctaView = inflatedView.findViewById(R.id.aht);
        iconImage = inflatedView.findViewById(R.id.ahx);
        coverImage = inflatedView.findViewById(R.id.ahy);

        // INVISIBLE keeps the placeholder's space in the layout, unlike GONE.
        placeholder.setVisibility(INVISIBLE);
    }

    // EN: Read some attributes from attr.xml: sizes.
    // ZH: 从attr.xml中读取一些属性：广告尺寸
    public final void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.a48});
        bannerSize = a.getInt(0, 1);
        inflateForSize(bannerSize);
        // Recycled only after inflateForSize, which does not use the array.
        a.recycle();
    }

    // EN: Automatic refresh Task.
    // ZH: 自动刷新任务。
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Runs once per second. Example: refresh_time 30 gives 30 runs, the first at post time
            // and the last about 29 s later, which reloads. The task is not reposted after
            // loading.
            refreshCountdown--;
            if (refreshCountdown == 0) {
                BannerAdManager manager = adManager;
                if (manager.adLoader == null) {
                    manager.adLoader = new AdLoader(manager.context, manager.tag);
                }
                // The previously loaded ad is cleared before loading again. The result comes back
                // to the manager, which is set as the callback.
                manager.adLoader.loadedAd = null;
                if (manager.adLoader == null) {
                    manager.adLoader = new AdLoader(manager.context, manager.tag);
                }
                AdLoader loader = manager.adLoader;
                loader.callback = manager;
                loader.load();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    // EN: Ad view could be operated.
    // ZH: 广告视图可操作时。
    @Override
    public void onAttached() {
        // Refresh runs only for an unclicked ad with refresh_time above 0. A leftover nonzero
        // countdown resumes instead of restarting.
        if (!adContent.clickAd) {
            int refreshTime = adContent.refresh_time;
            if (refreshTime > 0) {
                if (refreshCountdown == 0) {
                    refreshCountdown = refreshTime;
                }
                handler.removeCallbacks(refreshTask);
                handler.post(refreshTask);
            }
        }

        // The impression is reported at most once per AdContent, and only while the view is
        // visible. adContent must be set before attach.
        if (adContent.AdImpressed || getVisibility() != VISIBLE) {
            return;
        }
        // EN: First view report.
        // ZH: 初次展示上报。
        adManager.b();
        reportImpression(adContent.imp_trackers);
        if (!CommonUtils.isListEmpty(adContent.imp_trackers)) {
            AdReporter.reportImpression(adContent, getContext(), "banner", hasVideo(adContent));
        }
        // The flag lives on the AdContent, so a view showing the same content again does not
        // report it again.
        adContent.AdImpressed = true;
    }

    // EN: Ad view could not be operated.
    // ZH: 广告视图不可操作时。
    @Override
    public void onDetached() {
        // Removing the pending tick keeps refreshCountdown, so the next attach resumes from the
        // remaining count.
        handler.removeCallbacks(refreshTask);
    }

    // EN: Ad view loaded.
    // ZH: 广告视图加载完成时。
    @Override
    public void onWindowReady() {
        if (!adContent.AdImpressed) {
            adManager.b();
            reportImpression(adContent.imp_trackers);
            if (!CommonUtils.isListEmpty(adContent.imp_trackers)) {
                AdReporter.reportImpression(adContent, getContext(), "banner", hasVideo(adContent));
            }
            adContent.AdImpressed = true;
        }

        if (!adContent.clickAd) {
            int refreshTime = adContent.refresh_time;
            if (refreshTime > 0) {
                if (refreshCountdown == 0) {
                    refreshCountdown = refreshTime;
                }
                handler.removeCallbacks(refreshTask);
                handler.post(refreshTask);
            }
        }
    }

    // EN: Set banner ad listener.
    // ZH: 设置横幅广告监听者。
    public void setAdListener(e adManagerCallback) {
        adManager.listener = adManagerCallback;
    }

    // EN: Set banner ad unit id.
    // ZH: 设置横幅广告展位id。
    public void setAdUnitId(String unitId) {
        adManager.tag = unitId;
    }

    // EN: Set banner ad size and re-inflate layout.
    // ZH: 设置横幅广告尺寸，再填充横幅层。
    public void setBannerSize(int size) {
        bannerSize = size;
        // Clears the old layout first. Otherwise the new one would stack on top of it.
        removeAllViews();
        inflateForSize(bannerSize);
    }

}
