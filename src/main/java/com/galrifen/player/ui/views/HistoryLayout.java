/*
 * Horizontal strip of recent videos with a delete button, built as a FrameLayout that inflates its
 * own layout. Both constructors call initView, which creates the RecyclerView, its initially empty
 * adapter and the delete icon. Listeners can be given at any time: each setter stores its listener
 * and applies it if the views exist, and initView applies any stored one. setHistroyData resets
 * visible rows before handing the list to the adapter.
 */
package com.galrifen.player.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.videoplaymd.R;
import com.galrifen.md.database.entity.video.VideoInfo;
import com.galrifen.player.listener.VideoActionListener;
import com.galrifen.player.ui.adapter.VideoHistoryAdapter;
import com.galrifen.player.utils.crash.CatchLinearLayoutManager;
import com.galrifen.skin.widget.SkinCompatSupportable;

import java.util.ArrayList;
import java.util.List;

public class HistoryLayout extends FrameLayout implements SkinCompatSupportable {

    public ImageView deleteView;
    public RecyclerView recyclerView;
    public VideoHistoryAdapter adapter;
    public VideoActionListener videoListener;
    public OnClickListener deleteClickListener;

    public HistoryLayout(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public HistoryLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        // Inflated without a parent, so the root's XML layout params are dropped and addView below
        // gives it this FrameLayout's default params.
        View inflate = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.hj, null);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.a1e);
        // Orientation 0 is horizontal, and reverseLayout is false, so items run in start-to-end
        // order.
        this.recyclerView.setLayoutManager(new CatchLinearLayoutManager(inflate.getContext(), 0, false));
        // The adapter starts empty; rows appear only after setHistroyData.
        this.adapter = new VideoHistoryAdapter(new ArrayList<>());
        this.recyclerView.setAdapter(this.adapter);
        this.deleteView = (ImageView) inflate.findViewById(R.id.pi);
        addView(inflate);
        // Listeners set before the views existed are applied now
        VideoActionListener videoActionListener = this.videoListener;
        if (videoActionListener != null) {
            this.adapter.setOnVideoFileListener(videoActionListener);
        }
        OnClickListener onClickListener = this.deleteClickListener;
        if (onClickListener != null) {
            this.deleteView.setOnClickListener(onClickListener);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void applySkin() {
        // Rebinds every row so they are drawn again under the current skin.
        this.adapter.notifyDataSetChanged();
    }

    public void setHistroyData(List<VideoInfo> list) {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // Only attached row views are touched. Their translationY and visibility are restored
            // before the new data binds, because recycled views would otherwise keep any values
            // set on them elsewhere.
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                if (childAt != null) {
                    childAt.setTranslationY(0.0f);
                    childAt.setVisibility(View.VISIBLE);
                }
            }
        }
        this.adapter.notifyData(list);
    }

    public void setOnDeleteHistory(OnClickListener onClickListener) {
        // The null check lets this run before the views exist. The stored listener is then
        // attached by initView.
        ImageView imageView = this.deleteView;
        if (imageView != null) {
            imageView.setOnClickListener(onClickListener);
        }
        this.deleteClickListener = onClickListener;
    }

    public void setOnUIVideoListener(VideoActionListener videoActionListener) {
        VideoHistoryAdapter videoHistoryAdapter = this.adapter;
        if (videoHistoryAdapter != null) {
            videoHistoryAdapter.setOnVideoFileListener(videoActionListener);
        }
        this.videoListener = videoActionListener;
    }
}
