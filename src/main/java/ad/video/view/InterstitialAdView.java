/*
 * Shows one interstitial ad, picking an HTML page in a WebView, a static image, or a video/VAST
 * player from the ad's show_type in setAd, and binds a landscape or portrait layout to match. A
 * countdown on the main-thread handler sets skipAvailable, and the close view finishes the hosting
 * Activity only after that flag is set. Taps on the media area go to AdClicker and set clicked.
 * Once clicked and mediaReady are both true, trackExposure sends one more-apps request whose
 * result adLoadCallback puts into moreAppView.
 */
package ad.video.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.torrono.sdk.callback.b;
import com.torrono.sdk.callback.c;
import com.torrono.sdk.callback.RequestCallback;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.AdResponse;
import com.torrono.sdk.response.Result;
import com.torrono.sdk.ui.view.AdInfoView;
import com.torrono.sdk.ui.view.AdMediaView;
import com.torrono.sdk.ui.view.AdMoreAppView;
import com.torrono.sdk.ui.view.MediaView;
import com.torrono.sdk.ui.view.RatingBar;
import com.veltetor.videoplaymd.R;
import com.galrifen.player.common.init.CommonUtils;
import app.net.callback.StatusCallback;
import app.model.BitmapPair;
import ad.sdk.core.net.error.AdFailure;
import ad.sdk.core.net.request.AdRequestBuilder;
import app.net.request.BaseRequest;
import app.ad.click.AdClicker;
import ad.webview.AdWebViewClient;
import ad.util.AdLogger;
import ad.util.AdReporter;
import ad.util.AdTracker;
import ad.util.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAdView extends AdContainerView implements View.OnClickListener, StatusCallback, AdWebViewClient.PageListener {
    public static final int DEFAULT_FLAG = 0;

    public AdContent adContent;
    public boolean skipAvailable;
    public int countdownSeconds;
    public View ratingContainer;
    public ViewGroup htmlContainer;
    public RatingBar ratingBar;
    /**
     * Cleared by the first onSuccess so the video is released only on that first call.
     */
    public boolean autoPlayPending = true;
    public boolean mediaReady;
    /**
     * Set by a media tap in onClick; trackExposure needs it, together with mediaReady, before it
     * sends the more-apps request.
     */
    public boolean clicked;
    public boolean statsReported;
    public WebView webView;
    public AdMoreAppView moreAppView;
    public String showType;
    public long loadStartTime;
    public String requestUrl;
    public String loadDuration;
    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public TextView ctaButton;
    public TextView countdownView;
    public AdMediaView mediaView;
    /**
     * Lets trackExposure skip resuming the countdown on its first call, when startCountdown has
     * not yet run.
     */
    public boolean firstShow = true;
    public c adListener;

    /**
     * Bound to the main looper so countdownRunnable can update countdownView from any posting
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Counts down the seconds until the ad can be skipped.
    public Runnable countdownRunnable = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            // The next tick is queued before the decrement, and the text shows the value before it
            // drops. For startCountdown(3) it shows "3 seconds", "2 seconds" and "1 seconds" one
            // second apart, and the next run sets skipAvailable.
            if (countdownSeconds > 0) {
                mainHandler.postDelayed(this, 1000L);
                countdownView.setText(countdownSeconds + " seconds");
                countdownSeconds -= 1;
            } else {
                skipAvailable = true;
                countdownView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Inflates layout mh into this view; views are looked up later by bindLayout, which needs this
     * inflation first.
     */
    public InterstitialAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        FrameLayout.inflate(getContext(), R.layout.mh, this);
        requestUrl = CommonUtils.adInfoUrl;
    }

    /**
     * Elapsed time is measured from the loadStartTime set in trackExposure; adContent must be
     * non-null here.
     */
    public static void reportLoadError(InterstitialAdView view, com.torrono.sdk.statics.ErrorCode error) {
        AdLogger.error(error.toString());
        view.loadDuration = String.valueOf(System.currentTimeMillis() - view.loadStartTime);
        AdReporter.reportPullFail(view.loadDuration, view.adContent.more_app_tagid,
            view.getContext(), view.adContent.ad_type, error.code, error.msg);
    }

    /**
     * The media view calls these as the state listener registered in showMedia for video ads.
     */
    @Override
    public void onSuccess() {
        if (autoPlayPending) {
            autoPlayPending = false;
            mediaView.getMediaView().releaseVideo();
        }
        mediaReady = true;
    }

    /**
     * Playback end and completion both start the skip countdown from adContent.skip_after.
     */
    @Override
    public void onFinished() {
        startCountdown(adContent.skip_after);
    }

    /**
     * A playback failure allows closing at once, with no countdown.
     */
    @Override
    public void onFailure() {
        skipAvailable = true;
    }

    @Override
    public void onComplete() {
        startCountdown(adContent.skip_after);
    }

    /**
     * Null checks cover layouts that bound only the web view or only the media view; the cached
     * bitmaps for this request are dropped by req_id.
     */
    public void release() {
        // impressionReported is inherited from AdContainerView and is set here without reporting
        // anything.
        impressionReported = true;
        cancelCountdown();

        if (mediaView != null) {
            mediaView.getMediaView().releaseVideo();
        }

        if (webView != null) {
            webView.destroy();
        }

        if (adContent != null) {
            ImageLoader.imageCache.remove(adContent.req_id);
        }
    }

    public void trackExposure() {
        // Resumes the countdown on later calls. The last tick already decremented the count, so
        // the increment restores the shown value: after "2 seconds" the count is 1, becomes 2
        // again and redisplays "2 seconds".
        if (!firstShow) {
            countdownSeconds++;
            mainHandler.post(countdownRunnable);
        }
        firstShow = false;

        // statsReported makes this request go out at most once per view, and only after a tap and
        // a ready video.
        if (clicked && mediaReady && !statsReported) {
            statsReported = true;
            Map<String, String> params = new HashMap<>();
            params.put("refer_cate", adContent.app_category == null ? "" : adContent.app_category);
            String unitid = adContent.more_app_tagid;
            params.put("unitid", unitid);
            AdReporter.reportPullStart(unitid, getContext());
            loadStartTime = System.currentTimeMillis();
            Map<String, String> cont = new HashMap<>();
            // Throws rather than sending a request without device parameters when the shared app
            // context has not been set.
            if (cn.bingoogolapple.qrcode.core.a.appContext == null) {
                AdLogger.error(com.torrono.sdk.statics.ErrorCode.FLATErrorCodeUninitialized.toString());
                throw new RuntimeException("appContext is null, must call FlatAdSdk.init first");
            }

            cont.putAll(params);
            // The unit and category params are copied first, then the device params are added to
            // the same map.
            CommonUtils.fillDeviceParams(cont, cn.bingoogolapple.qrcode.core.a.appContext);
            BaseRequest request = new AdRequestBuilder<>(requestUrl);
            request.addParams(cont);
            request.execute(adLoadCallback);
        }
    }

    public void cancelCountdown() {
        mainHandler.removeCallbacks(countdownRunnable);
    }

    /**
     * Posts right away, so the first tick shows the full count with no initial one-second wait.
     */
    public void startCountdown(int seconds) {
        countdownSeconds = seconds;
        mainHandler.post(countdownRunnable);
    }

    /**
     * The parent gets this as its click listener; onClick treats the two parent ids passed from
     * bindLayout (aib, aij) as media taps.
     */
    public final void bindMediaViews(int mediaParentId, int mediaViewId, int mediaInfoId) {
        View mediaParentView = findViewById(mediaParentId);
        mediaParentView.setVisibility(View.VISIBLE);
        mediaParentView.setOnClickListener(this);
        mediaView = findViewById(mediaViewId);
        View mediaInfoView = findViewById(mediaInfoId);
        iconView = mediaInfoView.findViewById(R.id.ai_);
        titleView = mediaInfoView.findViewById(R.id.aiy);
        descView = mediaInfoView.findViewById(R.id.aiv);
        ctaButton = mediaInfoView.findViewById(R.id.ait);
        ratingContainer = mediaInfoView.findViewById(R.id.aiq);
    }

    /**
     * bindLayout must run before the null check because it assigns mediaView.
     */
    public final void showMedia(AdContent content, boolean isCoverImage) {
        boolean isLandscape = content.isLandscape;
        bindLayout(isLandscape, false);
        if (mediaView == null) {
            return;
        }
        BitmapPair bitmapPair;
        // The bitmaps are read from ImageLoader's cache by req_id; on a miss the blurred
        // background is left unset.
        bitmapPair = ImageLoader.imageCache.get(content.req_id);

        if (bitmapPair != null) {
            mediaView.setBgFuzzy(bitmapPair.image);
        }

        MediaView mediaView = this.mediaView.getMediaView();
        // A cover image starts the countdown now; a video waits for the listener callbacks. The
        // video branch needs the context to be an Activity.
        if (isCoverImage) {
            mediaView.showCoverImage(content);
            startCountdown(adContent.skip_after);
        } else {
            mediaView.setAdSateListener(this);
            mediaView.setupVideo(content, "1", false,
                ((Activity)getContext()).getLocalClassName());
        }
    }

    /**
     * Every call sets the close view's listener and countdownView; the HTML branch binds only the
     * web container and leaves the media fields null.
     */
    public final void bindLayout(boolean isLandscape, boolean isHtml) {
        View closeView = findViewById(R.id.aig);
        closeView.setOnClickListener(this);
        countdownView = closeView.findViewById(R.id.aiu);
        if (isHtml) {
            htmlContainer = findViewById(R.id.aiz);
            htmlContainer.setVisibility(View.VISIBLE);
            webView = findViewById(R.id.ai4);

            AdInfoView button = findViewById(R.id.aj0);
            button.bindClickListeners(adContent, "interstitial");
        } else {
            View mediaInfoView;
            TextView btnView;
            // Landscape and portrait use separate view sets, so each media field points into
            // whichever orientation was chosen.
            if (isLandscape) {
                bindMediaViews(R.id.aib, R.id.aie, R.id.aic);
                mediaInfoView = findViewById(R.id.aid);
            } else {
                bindMediaViews(R.id.aij, R.id.aim, R.id.aik);
                mediaInfoView = findViewById(R.id.ail);
            }
            AdInfoView mediaInfoViewH = (AdInfoView) mediaInfoView;
            mediaInfoViewH.bindClickListeners(adContent, "interstitial");
            btnView = mediaInfoViewH.findViewById(R.id.aiw);

            moreAppView = findViewById(R.id.aii);
            Configuration cfg = getResources().getConfiguration();
            // Follows the device's current orientation, not the ad's isLandscape.
            moreAppView.vertical = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
            // Inflates layout mj into moreAppView on each call, then takes its list view.
            LayoutInflater.from(moreAppView.getContext()).inflate(R.layout.mj, moreAppView);
            moreAppView.recyclerView = moreAppView.findViewById(R.id.aip);
            titleView.setText(adContent.title);
            descView.setText(adContent.desc);

            BitmapPair bitmapPair = ImageLoader.imageCache.get(adContent.req_id);
            if (bitmapPair != null) {
                // Uses the cached thumbnail, with a 15-pixel corner radius, for the icon.
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), bitmapPair.thumbnail);
                dr.setCornerRadius(15.0F);
                iconView.setImageDrawable(dr);
            }

            // Falls back to "Install" when ad_btn is null or empty.
            if (!TextUtils.isEmpty(adContent.ad_btn)) {
                ctaButton.setText(adContent.ad_btn);
            } else {
                ctaButton.setText("Install");
            }
            // Shows the starting value before the countdown runs.
            countdownView.setText(adContent.skip_after + " seconds");

            // Only some layouts contain a rating area; ratingBar stays null without one, and
            // adLoadCallback checks that.
            if (ratingContainer != null) {
                TextView ratingText = this.ratingContainer.findViewById(R.id.aix);
                ratingText.setText("(" + adContent.rating + ")");
                ratingBar = ratingContainer.findViewById(R.id.ain);
                ratingBar.setStar(adContent.rating);
            }
        }
    }

    public void setAd(AdContent ad) {
        // b() is called before the new ad is stored, even when ad is null.
        if (adListener != null) {
            adListener.b();
        }
        // A null ad clears adContent and nothing else is bound or reported.
        adContent = ad;
        if (ad == null) {
            return;
        }

        // A null or unknown show type binds no layout but still goes on to report the impression.
        showType = ad.show_type;
        if (showType != null) {
            switch (showType) {
                case "html":
                    bindLayout(ad.isLandscape, true);
                    webView.setOnTouchListener(MoveTouchFlagListener.instance);
                    webView.setHorizontalScrollBarEnabled(false);
                    webView.setVerticalScrollBarEnabled(false);
                    AdWebViewClient webViewClient = new AdWebViewClient(ad,
                        this.getContext(),
                        "interstitial",
                        new EndCardClickCallback(this), null, null, this);
                    webView.setWebViewClient(webViewClient);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadDataWithBaseURL("blarg://ignored", ad.html, "text/html", "utf-8", null);
                    break;
                case "static":
                    // Landscape when there is no image or the first image is no taller than wide:
                    // 1200x628 gives landscape, 628x1200 gives portrait.
                    ad.isLandscape = CommonUtils.isListEmpty(ad.image)
                        || ad.image.get(0).h <= ad.image.get(0).w;
                    showMedia(adContent, true);
                    AdReporter.reportImageLoad(getContext(), ad, "interstitial");
                    break;
                case "video":
                case "vast":
                    showMedia(adContent, false);
                    AdReporter.reportImageLoad(getContext(), ad, "interstitial");
            }
        }

        // AdReporter.reportImpression runs only when imp_trackers is non-empty; hasVideo is
        // inherited.
        reportImpression(adContent.imp_trackers);
        if (!CommonUtils.isListEmpty(adContent.imp_trackers)) {
            AdReporter.reportImpression(adContent, getContext(), "interstitial", hasVideo(ad));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The ids aib and aij are the media parents from bindLayout, aig is the close view, and
        // taps on any other id are ignored.
        if (id != R.id.aib && id != R.id.aij) {
            if (id == R.id.aig) {
                // Before the countdown ends, a tap on close does nothing.
                if (skipAvailable) {
                    AdReporter.reportClose(adContent, getContext(), "interstitial");
                    cancelCountdown();
                    if (adListener != null) {
                        adListener.d();
                    }
                    ((Activity)getContext()).finish();
                }
            }
        } else {
            // Video and VAST ads get an AdClicker with "1" and a popup callback; other types get
            // "0" and a banner callback.
            boolean isVideo = showType.equals("video") || showType.equals("vast");
            AdClicker adClicker;
            b callback;
            if (isVideo) {
                adClicker = new AdClicker(getContext(), "1", "interstitial");
                callback = new PopupClickCallback(this);
            } else {
                adClicker = new AdClicker(getContext(), "0", "interstitial");
                callback = new BannerClickCallback(this);
            }

            adClicker.handleClick(adContent, callback, false);
            AdTracker.reportClicks(adContent);
            // Set after the click is handled; this enables the more-apps request in trackExposure.
            clicked = true;
        }
    }

    public void setAdListener(c listener) {
        adListener = listener;
    }

    // Receives the more-apps ad list requested in trackExposure().
    public RequestCallback adLoadCallback = new RequestCallback() {
        @Override
        public void onSuccess(Object data) {
            Result response = (Result) data;
            // With a rating shown, the description is hidden whether or not the request succeeded.
            if (ratingBar != null) {
                descView.setVisibility(GONE);
            }

            if (response != null) {
                AdLogger.debug("req :adUnitId = " + adContent.more_app_tagid + ", suc : msg = " +
                    response.msg + ", status = " + response.status);
            }

            // A response counts as valid only when status is 1 and the first ad exists. Listed
            // statuses map to their own ErrorCode, and a null response or any other status maps to
            // FLATErrorCodeNoAdData.
            if (response == null || response.status != 1 || response.data == null ||
                CommonUtils.isListEmpty(((AdResponse) response.data).ads) || ((AdResponse) response.data).ads.get(0) == null) {
                com.torrono.sdk.statics.ErrorCode error;

                if (response != null) {
                    switch (response.status) {
                        case 40003:
                            error = com.torrono.sdk.statics.ErrorCode.FLATErrorCodeNotValidate;
                            break;
                        case 40101:
                            error = com.torrono.sdk.statics.ErrorCode.FLATErrorCodeAdNotExist;
                            break;
                        case 40102:
                            error = com.torrono.sdk.statics.ErrorCode.FLATErrorCodeAdxCurtains;
                            break;
                        case 40103:
                            error = com.torrono.sdk.statics.ErrorCode.FLATErrorCodeNotMatchAdvertising;
                            break;
                        default:
                            error = com.torrono.sdk.statics.ErrorCode.FLATErrorCodeNoAdData;
                    }
                } else {
                    error = com.torrono.sdk.statics.ErrorCode.FLATErrorCodeNoAdData;
                }

                reportLoadError(InterstitialAdView.this, error);
            } else {
                // loadDuration is recomputed for each ad, so later ads report a slightly larger
                // time.
                moreAppView.setDate(((AdResponse) response.data).ads);
                for (int i = 0; i < ((AdResponse) response.data).ads.size(); i++) {
                    AdContent content = ((AdResponse) response.data).ads.get(i);
                    loadDuration = String.valueOf(System.currentTimeMillis() - loadStartTime);
                    AdReporter.reportPullSuccess(content, loadDuration, getContext(), content.ad_type);
                }
            }
        }

        @Override
        public void onFailure(AdFailure failure) {
            // The base callback's onFailure runs first; the failure's own code and message are
            // then reported against the more-apps tag.
            super.onFailure(failure);
            loadDuration = String.valueOf(System.currentTimeMillis() - loadStartTime);
            AdReporter.reportPullFail(loadDuration,
                adContent.more_app_tagid, getContext(), adContent.ad_type, failure.getErrorCode(), failure.getErrorMessage());
        }
    };
}
