package com.torrono.sdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltetor.videoplaymd.R;

import com.galrifen.player.common.init.CommonUtils;

// EN: An ad view containing a Video or Image view for displaying the main image of an ad.
// ZH: 广告主图容器，可包含视频或图片视图，用于展示广告主图。
public class AdMediaView extends FrameLayout {
    // EN: Whether wrap_content.
    // ZH: 是否使用wrap_content
    public final boolean wrapContent;

    // EN: Background image.
    // ZH: 背景模糊背景
    public ImageView bgImage;

    // EN: Multimedia content.
    // ZH: 多媒体内容
    public MediaView mediaView;

    public AdMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // EN: Reads the wrap_content flag from the styled attributes.
    // ZH: 从样式属性中读取 wrap_content 标志
    @SuppressLint("Recycle")
    public AdMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.a5f});
        wrapContent = a.getBoolean(0, false);
        a.recycle();

        LayoutInflater.from(getContext()).inflate(R.layout.mi, this);
        bgImage = new ImageView(getContext());
        bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added after the inflated layout and before mediaView, so FrameLayout draws the
        // background above the layout and below the media.
        addView(bgImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mediaView = new MediaView(getContext());
        LayoutParams layoutParams;
        // With wrapContent the media sizes its own width and fills the height; otherwise it fills
        // the width and sizes its height. Both are centered.
        if (wrapContent) {
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.gravity = Gravity.CENTER;
        addView(mediaView, layoutParams);
    }

    // EN: Get the multimedia content.
    // ZH: 获取多媒体内容。
    public MediaView getMediaView() {
        return mediaView;
    }

    // EN: Set blur background picture.
    // ZH: 设置模糊背景图。
    public void setBgFuzzy(Bitmap bitmap) {
        Runtime runtime = Runtime.getRuntime();
        if (bitmap != null) {
            try {
                // Blurs only when the current heap size exceeds the bitmap's byte count.
                // Otherwise, or on any Throwable including OutOfMemoryError, the previous
                // background stays. A null bitmap is ignored.
                if (runtime.totalMemory() > bitmap.getByteCount()) {
                    Bitmap blurBitmap = CommonUtils.blurBitmap(bitmap, 15, false, 0.5f);
                    bgImage.setImageBitmap(blurBitmap);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
