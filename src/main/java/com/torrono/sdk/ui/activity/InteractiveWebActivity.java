/*
 * Hosts a WebView created elsewhere and cached in WebViewCache under an ad's request id, plus a
 * floating badge that counts stored download records. onCreate takes the AdContent from the
 * intent's "data" extra, finds the WebView, attaches it to the container if it has no parent,
 * registers a download listener and reports a "page_visible" event. Back navigation walks the
 * WebView history before closing. onDestroy unregisters the listener and detaches the WebView from
 * this layout.
 */
package com.torrono.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.ui.view.ManagerFloatLayout;
import com.veltetor.videoplaymd.R;

import java.util.HashMap;

import app.ad.core.download.listener.DownloadListener;
import app.ads.core.storage.db.AdDownloadDatabase;
import app.ad.core.ui.base.BaseActivity;
import ad.util.AdReporter;
import app.ad.core.web.cache.WebViewCache;

public class InteractiveWebActivity extends BaseActivity {

    public WebView webView;
    public FrameLayout container;
    public ManagerFloatLayout floatLayout;

    @Override
    public void onBackPressed() {
        if (null != webView) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = null;
        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            bundle = intent.getExtras();
        }
        AdContent adContent = null;
        if (null != bundle) {
            adContent = (AdContent) bundle.getSerializable("data");
        }
        if (null != adContent) {
            webView = WebViewCache.getInstance().webViews.get(adContent.req_id);
        }
        // A null adContent also ends here, because webView then stays null, so the activity closes
        // before any layout is set.
        if (null == webView) {
            Toast.makeText(this, "reqId is null", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        setContentView(R.layout.ng);

        ImageView back = findViewById(R.id.auc);
        back.setOnClickListener(this::onBackClick);

        container = findViewById(R.id.aue);
        // This must stay paired with the removal in onDestroy. The cache is a shared singleton,
        // and the listener keeps a reference to this activity.
        WebViewCache.getInstance().listeners.add(listener);
        if (null != webView) {
            ViewParent viewParent = webView.getParent();
            // A view can have only one parent, and addView throws if it already has one. So an
            // attached WebView is skipped and the container stays empty.
            if (null == viewParent) {
                container.addView(webView);
            }
        }

        floatLayout = findViewById(R.id.ah4);
        floatLayout.setOnClickListener(this::onDownloadClick);

        int retry = AdReporter.retryCount;
        HashMap<String, Object> reportValues = new HashMap<>();
        AdReporter.putAdIds(reportValues, adContent);
        AdReporter.putCommonParams(reportValues, adContent, this);
        // adContent cannot be null here: a null one leaves webView null and returns earlier.
        reportValues.put("website_id", adContent.websiteId);
        reportValues.put("action", "page_visible");
        AdReporter.sendReport(reportValues, InteractiveWebActivity.this);
    }


    private void onBackClick(View v) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WebViewCache.getInstance().listeners.remove(listener);
        if (null != container) {
            // Detaching leaves the cached WebView without a parent, which the parent check in
            // onCreate relies on when the view is next shown.
            container.removeView(webView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBadge();
        if (null != webView) {
            // WebView pauseTimers and resumeTimers act on every WebView in the process, not only
            // this one, so they are kept paired across onPause and onResume.
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webView) {
            webView.pauseTimers();
        }
    }

    /**
     * Field initializers run before onCreate, so the listener already exists when onCreate
     * registers it.
     */
    public DownloadListener listener = new InteractiveWebListener(this);

    /**
     * The arguments are ignored; any event only refreshes the badge. The refresh is posted with
     * runOnUiThread because it touches views.
     */
    private void onDownloadEvent(String id, String title, String eventName) {
        runOnUiThread(InteractiveWebActivity.this::onBadgeUpdate);
    }

    private void onDownloadClick(View v) {
        startActivity(new Intent(this, DownloadManagerActivity.class));
    }

    private void onBadgeUpdate() {
        updateBadge();
    }

    /**
     * Runs a full queryAll on each call. For example, 3 records show the badge with "3", and 0
     * records hide it.
     */
    public final void updateBadge() {
        int size = AdDownloadDatabase.Holder.INSTANCE.queryAll().size();
        if (size > 0) {
            floatLayout.setVisibility(View.VISIBLE);
            floatLayout.setNum("" + size);
        } else {
            floatLayout.setVisibility(View.GONE);
        }
    }
}
