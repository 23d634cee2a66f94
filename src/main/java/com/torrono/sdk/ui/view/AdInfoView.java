package com.torrono.sdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrono.sdk.response.AdContent;
import com.veltetor.videoplaymd.R;

import ad.util.AdReporter;

// EN: Ad info view with an icon and a privacy policy label.
// ZH: 带图标和隐私政策文字的广告信息视图。
public class AdInfoView extends FrameLayout {

    public ImageView iconView;
    public TextView policyView;

    public boolean isVisible;
    public String privacyUrl;

    // EN: Whether using compact layout.
    // ZH: 是否使用紧凑布局。
    public final boolean compact;

    public final static int DEFAULT_STYLE = 0;

    public AdInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // EN: Reads the compact flag from the styled attributes.
    // ZH: 从样式属性中读取紧凑布局标志。
    @SuppressLint("Recycle")
    public AdInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.a5g});
        // Defaults to false, so an XML view without the attribute gets the full layout.
        compact = a.getBoolean(0, false);
        a.recycle();
        // initView reads compact to choose the layout, so compact must be assigned before this
        // call.
        initView(context);
    }

    // EN: Init programmatically, always with the compact layout.
    // ZH: 运行时初始化，始终使用紧凑布局。
    public AdInfoView(@NonNull Context context) {
        super(context);
        // Set before initView for the same reason as in the XML constructor.
        compact = true;
        initView(context);
    }

    // EN: Open ad privacy policy page.
    // ZH: 打开广告隐私政策页面。
    public final void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // A view's context need not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    // EN: Initialize and inflate layout.
    // ZH: 初始化配置和布局文件。
    public final void initView(Context context) {
        int layoutId = R.layout.mf;
        if (compact) {
            layoutId = R.layout.mg;
        }
        LayoutInflater.from(context).inflate(layoutId, this);

        // Both layouts, mf and mg, must contain these ids. A missing one leaves the field null,
        // and bindClickListeners then throws.
        iconView = findViewById(R.id.aia);
        policyView = findViewById(R.id.aiw);

        privacyUrl = "https://www.privacy-policy.example/en/privacy-policy";
    }

    // EN: Bind click events for use.
    // ZH: 绑定应用信息展示控件的点击事件供使用。
    public void bindClickListeners(final AdContent adContent, String entryPoint) {
        iconView.setOnClickListener(new DNSubViewOnClickListener(this, adContent, entryPoint));
        policyView.setOnClickListener(new PrivacyPolicyOnClickListener(this, adContent, entryPoint));
    }

    // EN: Track ad click.
    // ZH: 统计广告点击
    public final void trackOverlayClick(AdContent adContent, String entryPoint) {
        // Any show_type other than "video" or "vast", including null, is reported as "0".
        String isVideo = "0";
        if (adContent.show_type != null) {
            if (adContent.show_type.equals("video") || adContent.show_type.equals("vast")) {
                isVideo = "1";
            }
        }
        AdReporter.reportClick(adContent, getContext(), isVideo, null, "overlay", entryPoint);
    }
}
