package com.torrono.sdk.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.sdk.response.AdContent;

import java.util.List;

import app.ad.click.list.AdListAdapter;

// EN: View that lists more app ads.
// ZH: 展示更多应用广告的列表视图。
public class AdMoreAppView extends FrameLayout {

    // EN: RecyclerView for more ad window.
    // ZH: 更多广告窗口列表。
    public RecyclerView recyclerView;

    // EN: Is vertical layout.
    // ZH: 是否垂直布局。
    public boolean vertical;

    public AdMoreAppView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("Recycle")
    public AdMoreAppView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // EN: Set recommended apps list.
    // ZH: 设置推荐应用内容列表。
    public void setDate(List<AdContent> mListData) {
        // Each call shows the view and replaces the adapter and layout manager, so the list and
        // orientation reflect the latest call only.
        setVisibility(VISIBLE);
        AdListAdapter recyclerviewAdapter = new AdListAdapter(getContext(), mListData);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // vertical is read here, so a later change takes effect only on the next setDate.
        linearLayoutManager.setOrientation(vertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        // recyclerView must be assigned before this call.
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerviewAdapter);
    }

}
