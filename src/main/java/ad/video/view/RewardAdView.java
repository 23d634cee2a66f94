/*
 * Shows a rewarded ad inside an Activity, either as a vast video with info, rating and more-app
 * panels or as an html page in a WebView, picked by bindAd from the ad's show_type. A countdown is
 * driven by a main-thread Handler. When it reaches zero, the reward tracker is sent once through
 * grantReward and canClose is set, so tapping the countdown control finishes the Activity instead
 * of opening a confirmation dialog. Player callbacks (onSuccess, onFailure, onComplete) start the
 * countdown, grant the reward or allow closing. After an install click, once a reward is ready,
 * onResume requests more-app ads and reports the pull outcome.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.torrono.sdk.callback.RewardAdListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.AdResponse;
import com.torrono.sdk.response.Result;
import com.torrono.sdk.callback.RequestCallback;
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
import ad.reward.dialog.RewardDialogFragment;
import ad.webview.AdWebViewClient;
import ad.util.AdLogger;
import ad.util.AdReporter;
import ad.util.AdTracker;
import ad.util.ImageLoader;
import ad.util.TimeFormats;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The view acts as the listener for several sources: player state callbacks, clicks on the install
 * and countdown controls, the player's null-network hook registered in bindAd, and page events
 * from the AdWebViewClient built for html ads.
 */
public class RewardAdView extends AdContainerView implements StatusCallback, View.OnClickListener, MediaView.NullNetworkListener, AdWebViewClient.PageListener {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    public RatingBar ratingBar;
    public long startTime;
    public TextView buttonView, countdownText;
    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public View ratingContainer;
    public AdMediaView mediaView;
    public AdMoreAppView moreAppView;
    public ViewGroup videoContainer;
    public WebView webView;
    /**
     * Seconds still to count. Each countdownTask tick shows this value first and then decrements
     * it.
     */
    public int remainingSeconds;
    public boolean countdownActive = true; // false表示关闭倒计时
    /**
     * Stays true until the first onResume ends, so that first resume never restarts the countdown.
     */
    public boolean firstAttachFlag = true;
    /**
     * Set when the countdown reaches zero or the player fails. It decides whether a tap on the
     * countdown control closes the ad or opens the dialog.
     */
    public boolean canClose;
    /**
     * Only onFailure sets this. It blocks grantReward and stops onResume from restarting a vast
     * countdown.
     */
    public boolean videoCompleted;
    public RewardAdListener adListener;
    public AdContent adContent;
    public String sidCache;
    public boolean adShown;
    /**
     * Set when onComplete fires while this Activity is not on top. The next onResume starts the
     * countdown and clears it.
     */
    public boolean pendingStart;
    public boolean rewarded;
    /**
     * clickReported makes sure the more-app request in onResume is sent at most once, even across
     * many resumes.
     */
    public boolean installClicked, rewardReady, clickReported;
    public String elapsedTime;
    /**
     * All countdown ticks and ShowViewRunnable are posted here, so view updates run on the main
     * thread and destroy can drop them all in one call.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * While time remains, each run reschedules itself one second ahead, shows the value, then
     * decrements. Starting at 3, it shows 3, 2 and 1 a second apart, and the run after that finds
     * 0.
     */
    public final Runnable countdownTask = new Runnable() {
        @SuppressLint("SetTextI18n")
        @Override
        public void run() {
            if (remainingSeconds > 0) {
                handler.postDelayed(this, 1000);
                countdownText.setText(remainingSeconds + " seconds Remaining");
                --remainingSeconds;
            } else if (countdownActive) {
                countdownActive = false;
                canClose = true;
                grantReward();
                countdownText.setVisibility(GONE);
            }
        }
    };

    /**
     * The cached adInfoUrl is later the target given to AdRequestBuilder for the more-app request.
     */
    public RewardAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.mk, this);
        sidCache = CommonUtils.adInfoUrl;
    }

    /**
     * Called by the player on success. It frees the video and grants the reward, and rewardReady
     * enables the more-app request on a later resume. It does not set canClose.
     */
    @Override
    public void onSuccess() {
        mediaView.getMediaView().releaseVideo();
        grantReward();
        rewardReady = true;
    }

    @Override
    public void onFinished() {
    }

    /**
     * After a player failure the user may close at once, and videoCompleted keeps grantReward from
     * granting anything.
     */
    @Override
    public void onFailure() {
        videoCompleted = true;
        canClose = true;
        mediaView.getMediaView().releaseVideo();
    }

    /**
     * The countdown is started only when this Activity is on top. Otherwise the start is left for
     * onResume through pendingStart.
     */
    @Override
    public void onComplete() {
        adShown = true;
        if (CommonUtils.isActivityOnTop(getContext(), ((Activity) getContext()).getLocalClassName()))
            startCountdown();
        else
            pendingStart = true;
    }

    /**
     * Drops every pending Handler task, including countdown ticks and ShowViewRunnable, destroys
     * the WebView if one exists, and evicts this ad's cached bitmaps.
     */
    public void destroy() {
        impressionReported = true;
        handler.removeCallbacksAndMessages(null);
        if (webView != null)
            webView.destroy();
        if (adContent != null)
            ImageLoader.imageCache.remove(adContent.req_id);
    }

    public void onResume() {
        // The first resume, and a resume that just started the countdown, are skipped. After that,
        // an ad with reward info restarts the countdown: a vast ad only if it was shown and
        // onFailure has not fired, an html ad on every later resume.
        if (pendingStart) {
            startCountdown();
            pendingStart = false;
        } else if (!firstAttachFlag && adContent != null && adContent.reward_info != null && ((!videoCompleted && adShown) || adContent.show_type.equals("html"))) {
            // Cancels the pending tick and bumps the count so the immediate run shows the last
            // shown value again. With 5 left after showing 6, it shows 6 again, then continues one
            // second apart from the resume.
            handler.removeCallbacks(countdownTask);
            ++remainingSeconds;
            handler.post(countdownTask);
        }
        firstAttachFlag = false;

        // This runs only after the install button was clicked and the player reported success.
        if (installClicked && rewardReady && !clickReported) {
            clickReported = true;

            Map<String, String> params = new HashMap<>();
            params.put("refer_cate", adContent.app_category == null ? "" : adContent.app_category);

            params.put("unitid", adContent.more_app_tagid);
            // startTime is the base for every elapsed-millisecond value reported by loadCallback
            // and reportLoadError.
            AdReporter.reportPullStart(adContent.more_app_tagid, getContext());
            startTime = System.currentTimeMillis();
            Map<String, String> mergeParams = new HashMap<>();

            // With no appContext, it logs the uninitialized error code and throws. clickReported
            // is already true, so the request is not tried again.
            if (cn.bingoogolapple.qrcode.core.a.appContext == null) {
                AdLogger.error(com.torrono.sdk.statics.ErrorCode.FLATErrorCodeUninitialized.toString());
                throw new RuntimeException("appContext is null, must call FlatAdSdk.init first");
            }
            mergeParams.putAll(params);
            // Device parameters are added to the copy, next to refer_cate (empty when the ad has
            // no category) and unitid.
            CommonUtils.fillDeviceParams(mergeParams, cn.bingoogolapple.qrcode.core.a.appContext);

            BaseRequest request = new AdRequestBuilder<>(sidCache);
            request.addParams(mergeParams);
            request.execute(loadCallback);
        }
    }

    /**
     * Failure reports the pull failure with elapsed time plus the failure's code and message.
     */
    public RequestCallback loadCallback = new RequestCallback() {
        @Override
        public void onFailure(AdFailure failure) {
            super.onFailure(failure);
            elapsedTime = String.valueOf(System.currentTimeMillis() - startTime);
            AdReporter.reportPullFail(elapsedTime, adContent.more_app_tagid, getContext(), adContent.ad_type,
                    failure.getCode(), failure.getMessage());
        }

        @Override
        public void onSuccess(Object o) {
            Result rsp = (Result) o;
            // ratingBar is only set in the vast path, so the description is hidden there once
            // more-app results arrive.
            if (ratingBar != null) {
                descView.setVisibility(GONE);
            }

            // A result counts as a hit only with status 1, non-null data, a non-empty ad list and
            // a non-null first ad. The list fills moreAppView, and each ad gets its own
            // pull-success report.
            if (rsp != null && rsp.status == 1 && rsp.data != null && !CommonUtils.isListEmpty(((AdResponse) rsp.data).ads) && ((AdResponse) rsp.data).ads.get(0) != null) {

                List<AdContent> ads = ((AdResponse) rsp.data).ads;
                moreAppView.setDate(ads);
                for (int j = 0; j < ads.size(); j++) {
                    AdContent adContent = ads.get(j);
                    elapsedTime = String.valueOf(System.currentTimeMillis() - startTime);

                    AdReporter.reportPullSuccess(adContent, elapsedTime, getContext(), adContent.ad_type);

                }
            } else {

                // A null result is mapped to 0 and so to NoAdData. Any status not listed,
                // including 1 with an empty list, also falls to NoAdData.
                switch (rsp != null ? rsp.status : 0) {

                    case 40003:
                        reportLoadError(RewardAdView.this, com.torrono.sdk.statics.ErrorCode.FLATErrorCodeNotValidate);
                        break;
                    case 40101:
                        reportLoadError(RewardAdView.this, com.torrono.sdk.statics.ErrorCode.FLATErrorCodeAdNotExist);
                        break;
                    case 40102:
                        reportLoadError(RewardAdView.this, com.torrono.sdk.statics.ErrorCode.FLATErrorCodeAdxCurtains);
                        break;
                    case 40103:
                        reportLoadError(RewardAdView.this, com.torrono.sdk.statics.ErrorCode.FLATErrorCodeNotMatchAdvertising);
                        break;
                    default:
                        reportLoadError(RewardAdView.this, com.torrono.sdk.statics.ErrorCode.FLATErrorCodeNoAdData);
                }
            }
        }
    };

    /**
     * Logs the error code, then reports a pull failure with elapsed time and the code's number and
     * message. It reads view.adContent, so an ad must be bound.
     */
    public static void reportLoadError(RewardAdView view, com.torrono.sdk.statics.ErrorCode errorCode) {
        AdLogger.error(errorCode.toString());
        view.elapsedTime = String.valueOf(System.currentTimeMillis() - view.startTime);
        AdReporter.reportPullFail(view.elapsedTime, view.adContent.more_app_tagid,
                view.getContext(), view.adContent.ad_type, errorCode.code, errorCode.msg);
    }

    /**
     * Removes only the countdown tick. A posted ShowViewRunnable is left in place.
     */
    public void stopCountdown() {
        handler.removeCallbacks(countdownTask);
    }

    /**
     * The view for the first id is made visible and routed to onClick, which treats the landscape
     * and portrait ids as the ad's install click.
     */
    public final void bindViews(int closeid, int mediaid, int infoid) {
        View close = findViewById(closeid);
        close.setVisibility(VISIBLE);
        close.setOnClickListener(this);

        mediaView = findViewById(mediaid);

        View infoView = findViewById(infoid);
        iconView = infoView.findViewById(R.id.ai_);
        titleView = infoView.findViewById(R.id.aiy);
        descView = infoView.findViewById(R.id.aiv);
        buttonView = infoView.findViewById(R.id.ait);
        ratingContainer = infoView.findViewById(R.id.aiq);
    }

    /**
     * For html ads it binds the container, WebView and info panel. For vast ads it picks landscape
     * or portrait ids. Both paths wire the countdown control to onClick.
     */
    public final void setupLayout(boolean landscape, boolean isHtml) {
        if (isHtml) {
            videoContainer = findViewById(R.id.aiz);
            videoContainer.setVisibility(VISIBLE);

            webView = findViewById(R.id.ai4);

            ((AdInfoView) findViewById(R.id.aj0)).bindClickListeners(adContent, "reward video");
        } else {
            AdInfoView infoView;
            if (landscape) {
                bindViews(R.id.aib, R.id.aie, R.id.aic);
                infoView = findViewById(R.id.aid);
            } else {
                bindViews(R.id.aij, R.id.aim, R.id.aik);
                infoView = findViewById(R.id.ail);
            }
            infoView.bindClickListeners(adContent, "reward video");

            TextView adTag = infoView.findViewById(R.id.aiw);

            moreAppView = findViewById(R.id.aii);
            Configuration orientation = getResources().getConfiguration();
            // The list direction follows the device's current configuration, not the ad's
            // isLandscape flag.
            moreAppView.vertical = orientation.orientation == Configuration.ORIENTATION_LANDSCAPE;
            // The more-app layout must be inflated into moreAppView before its RecyclerView can be
            // looked up and stored.
            LayoutInflater.from(moreAppView.getContext()).inflate(R.layout.mj, moreAppView);
            moreAppView.recyclerView = (RecyclerView) moreAppView.findViewById(R.id.aip);
        }

        View countDown = findViewById(R.id.aig);
        countDown.setOnClickListener(this);
        countdownText = countDown.findViewById(R.id.aiu);
    }

    /**
     * A null ad is ignored. adContent is stored first because setupLayout and startCountdown both
     * read it.
     */
    public void bindAd(@Nullable AdContent content) {
        if (content == null) {
            return;
        }
        adContent = content;

        switch (adContent.show_type) {
            case "vast":
                setupLayout(adContent.isLandscape, false);

                AdContent ad = this.adContent;

                // The player is set up only when the media view was found. A cached image for this
                // req_id, if present, goes to setBgFuzzy.
                if (mediaView != null) {
                    BitmapPair bitmapPair = ImageLoader.imageCache.get(ad.req_id);
                    if (bitmapPair != null) {
                        mediaView.setBgFuzzy(bitmapPair.image);
                    }
                    MediaView my = mediaView.getMediaView();
                    // Registering this view makes the player's onSuccess, onFailure and onComplete
                    // land here, and the reward listener is passed on as it stands now.
                    my.setNullNetwork(this);
                    my.setAdSateListener(this);
                    my.setRewardedAdCallback(adListener);
                    my.setupVideo(ad, "1", false, ((Activity) getContext()).getLocalClassName());
                }
                AdContent ad1 = this.adContent;
                titleView.setText(ad1.title);
                descView.setText(ad1.desc);

                BitmapPair bitmapPair1 = ImageLoader.imageCache.get(ad1.req_id);
                if (bitmapPair1 != null) {
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), bitmapPair1.thumbnail);
                    roundedBitmapDrawable.setCornerRadius(15f);
                    iconView.setImageDrawable(roundedBitmapDrawable);
                }
                // TextUtils.isEmpty also covers null, so an ad without button text shows
                // "Install".
                if (!TextUtils.isEmpty(ad1.ad_btn)) {
                    buttonView.setText(ad1.ad_btn);
                } else {
                    buttonView.setText("Install");
                }

                // Shows skip_after until the countdown begins. Once running, the countdown writes
                // its own value over it.
                countdownText.setText(ad1.skip_after + " seconds Remaining");
                // The rating text and stars are filled only when the chosen layout has a rating
                // container.
                if (ratingContainer != null) {
                    ((TextView) ratingContainer.findViewById(R.id.aix)).setText("(" + ad1.rating + ")");
                    ratingBar = ratingContainer.findViewById(R.id.ain);
                    ratingBar.setStar(ad1.rating);
                }
                AdReporter.reportImageLoad(getContext(), adContent, "reward video");
                break;
            case "html":
                setupLayout(adContent.isLandscape, true);

                // Html ads start counting as soon as they are bound, while vast ads wait for the
                // player's onComplete.
                startCountdown();

                webView.setOnTouchListener(MoveTouchListener.instance);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);
                // The client is given this view as its page listener and a ReplayClickCallback for
                // click handling.
                webView.setWebViewClient(new AdWebViewClient(adContent, getContext(), "reward video", new ReplayClickCallback(this), null, null, this));
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);

                webView.loadDataWithBaseURL("blarg://ignored", adContent.html, "text/html", "utf-8", null);
                break;
        }

        // The inherited reportImpression always gets the trackers, while AdReporter is called only
        // when the tracker list is non-empty.
        reportImpression(content.imp_trackers);
        if (!CommonUtils.isListEmpty(content.imp_trackers))
            AdReporter.reportImpression(content, getContext(), "reward video", hasVideo(content));
    }

    /**
     * Notifies the listener if one is set, finishes the host Activity, then frees the video if a
     * player exists.
     */
    public final void closeAd() {
        if (adListener != null) {
            adListener.d();
        }
        ((Activity) getContext()).finish();
        if ((mediaView != null) && mediaView.getMediaView() != null) {
            mediaView.getMediaView().releaseVideo();
        }
    }

    /**
     * Grants at most once and never after onFailure. The "rewarded" count is recorded, and the
     * notify URL is hit only when reward_info carries a non-empty one.
     */
    public final void grantReward() {
        if (!rewarded && !videoCompleted) {
            AdContent ad = this.adContent;
            RewardAdListener listener = this.adListener;
            AdTracker.reportCounts.put("rewarded", 1);
            if (ad != null && ad.reward_info != null && !TextUtils.isEmpty(ad.reward_info.reward_notify_url))
                AdTracker.sendTracker("rewarded", ad.reward_info.reward_notify_url, listener);
            rewarded = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aib:
            case R.id.aij:
                AdClicker clicker = new AdClicker(getContext(), "1", "reward video");
                // The click is handled and tracked, and installClicked arms the more-app request
                // on a later resume.
                clicker.handleClick(adContent, new ActionClickCallback(this), false);
                AdTracker.reportClicks(adContent);
                installClicked = true;
                break;
            case R.id.aig:
                // Before canClose, a confirmation dialog is shown instead. This needs the host to
                // be an AppCompatActivity.
                if (canClose) {
                    AdReporter.reportClose(adContent, getContext(), "reward video");
                    stopCountdown();
                    closeAd();
                } else {
                    RewardDialogFragment dialogFragment = new RewardDialogFragment();
                    dialogFragment.actionListener = new RewardDialogAction(this, dialogFragment);
                    dialogFragment.show((((AppCompatActivity) getContext()).getSupportFragmentManager()), "close");
                }
                break;
        }
    }

    /**
     * Always posts ShowViewRunnable, but counts down only when the ad carries reward_info.
     */
    public final void startCountdown() {
        handler.post(new ShowViewRunnable(this));

        AdContent ad = this.adContent;
        boolean flag = ad.reward_info != null;
        if (flag) {
            int seconds;
            if (ad.show_type.equals("vast")) {
                SimpleDateFormat dateFormat = TimeFormats.timeFormat;
                // duration is hh:mm:ss
                String time = ad.duration.replace(":", "");
                seconds = Math.min(Integer.parseInt(time.substring(0, 2)) * 3600 + Integer.parseInt(time.substring(2, 4)) * 60
                        + Integer.parseInt(time.substring(4, 6)), ad.reward_info.remain_sec);
            } else {
                seconds = ad.reward_info.remain_sec;
            }
            remainingSeconds = seconds;
            // Posting with no delay shows the first value at once.
            handler.post(countdownTask);
        }
    }

    /**
     * bindAd passes the listener to the player, so it must be set before binding a vast ad for the
     * player to receive it.
     */
    public void setAdListener(RewardAdListener listener) {
        adListener = listener;
    }
}
