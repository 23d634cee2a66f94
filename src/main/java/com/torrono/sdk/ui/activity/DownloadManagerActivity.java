/*
 * Shows the stored download records in a RecyclerView and rebuilds the list each time the screen
 * resumes. onCreate only wires the toolbar, adapter and layout manager. onResume reads every
 * record from the AdDownloadDatabase singleton and pairs it with the AdItem kept in
 * AdDownloadManager's shared tasks map, so the rows use the same item objects the manager holds.
 * With no records, the screen closes itself rather than showing an empty list.
 */
package com.torrono.sdk.ui.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltetor.videoplaymd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.download.AdDownloadManager;
import app.download.task.AdItem;
import app.ads.core.storage.db.AdDownloadDatabase;
import app.ads.core.storage.entity.DownloadRecord;
import app.ad.core.ui.base.BaseActivity;
import app.ad.click.list.AdDownloadAdapter;

public class DownloadManagerActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public AdDownloadAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m9);
        Toolbar toolbar = findViewById(R.id.a6z);
        toolbar.setTitle("Reward Manager");
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar set on the line above; calling it before
        // setSupportActionBar could give null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The adapter starts with no items; onResume fills it, which runs after onCreate.
        adapter = new AdDownloadAdapter(this);

        recyclerView = findViewById(R.id.apw);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        List<DownloadRecord> records = AdDownloadDatabase.Holder.INSTANCE.queryAll();
        // The map is raw, so each lookup below needs a cast; its keys are record tags.
        Map cache = AdDownloadManager.Holder.INSTANCE.tasks;
        ArrayList<AdItem> items = new ArrayList<>();
        // Wrap each stored record in its cached item, creating and caching missing ones
        for (DownloadRecord record : records) {
            AdItem item = (AdItem) cache.get(record.tag);
            if (item == null) {
                item = new AdItem(record);
                // Caching the new item means a later resume, and anything else reading tasks, sees
                // this same instance for the tag.
                cache.put(record.tag, item);
            }
            items.add(item);
        }
        // The whole list is swapped out, so a full notifyDataSetChanged is used rather than a
        // ranged notify.
        adapter.items = items;
        adapter.notifyDataSetChanged();
        // Coming back after the last record is gone leaves zero items, so the activity finishes
        // instead of showing a blank list.
        if (adapter.getItemCount() == 0) {
            finish();
        }
    }
}
