package com.torrono.sdk.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrono.sdk.callback.h;
import com.veltetor.videoplaymd.R;

import adsdk.impl.core.cache.config.CacheConfig;
import app.ad.banner.InteractiveAdListener;
import ad.video.view.AttachAwareAdView;

// EN: Interactive view.
// ZH: 图标覆层广告视图。
public class InteractiveView extends AttachAwareAdView {

    // EN: Container for interactive type ad.
    // ZH: 互动型广告容器。
    public View rootView;

    // EN: Ad icon.
    // ZH: 广告展示Icon。
    public ImageView iconView;

    // EN: Close icon.
    // ZH: 关闭图标。
    public ImageView closeView;

    // EN: Whether an Icon has been set.
    // ZH: 是否已设置Icon。
    public boolean iconLoaded;

    // EN: Interactive ad manager.
    // ZH: 互动视图广告管理器。
    public InteractiveAdListener adLoader;

    public InteractiveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        adLoader = new InteractiveAdListener(context, this);
        initViews();
    }

    public InteractiveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        adLoader = new InteractiveAdListener(context, this);
        initViews();
    }

    // EN: Init the container views of the interactive type ad.
    // ZH: 初始化互动型广告的容器视图。
    public final void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.nf, this, true);
        iconView = rootView.findViewById(R.id.ahx);
        closeView = rootView.findViewById(R.id.ahw);

        // With attachToRoot true, inflate returns this view, so this hides the whole
        // InteractiveView, not just its content.
        rootView.setVisibility(GONE);

        // Icon and close clicks are handled by listeners that receive this view.
        iconView.setOnClickListener(new IconClickListener(this));
        closeView.setOnClickListener(new CloseClickListener(this));
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached() {

    }

    @Override
    public void onWindowReady() {
        adLoader.b();
    }

    // EN: Set cache time.
    // ZH: 设置缓存时间。
    public void setCacheTime(long ms) {
        adLoader.getClass();
        CacheConfig.getInstance().getClass();
    }

    // EN: Set listener.
    // ZH: 设置回调监听器
    public void setAdListener(h adCallback) {
        adLoader.listener = adCallback;
    }

    // EN: Set unit id for ad.
    // ZH: 设置广告展示Id
    public void setAdUnitId(String unitId) {
        adLoader.getClass();
    }

    // EN: Set drawable to Icon view.
    // ZH: 设置drawable填充Icon。
    public void setIconView(Drawable icon) {
        // The flag is set even when iconView is null. It records that an icon was supplied, not
        // that one is displayed.
        iconLoaded = true;
        if (iconView != null) {
            iconView.setImageDrawable(icon);
        }
    }

    // EN: Set bitmap to Icon view.
    // ZH: 设置bitmap填充Icon。
    public void setIconView(Bitmap icon) {
        iconLoaded = true;
        if (iconView != null) {
            iconView.setImageBitmap(icon);
        }
    }

    // EN: Set url which to load and fill the Icon.
    // ZH: 设置Icon URL进行加载填充。
    public void setIconView(String iconUrl) {
        iconLoaded = true;
        if (iconView != null) {
            com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> builder = com.bumptech.glide.Glide.with(cn.bingoogolapple.qrcode.core.a.appContext).asDrawable();
            builder.load(iconUrl);
            builder.into(iconView);
        }
    }
}
