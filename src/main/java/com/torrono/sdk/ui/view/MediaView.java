package com.torrono.sdk.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.torrono.sdk.callback.RewardAdListener;
import com.torrono.sdk.response.AdContent;
import com.torrono.sdk.response.Video;
import com.veltetor.videoplaymd.R;

import java.util.HashMap;
import java.util.Map;

import app.net.callback.StatusCallback;
import app.model.BitmapPair;
import ad.util.AdReporter;
import ad.util.AdTracker;
import ad.util.ImageLoader;
import ad.video.view.AdVideoView;
import com.galrifen.player.common.init.CommonUtils;

// EN: Media container that plays video ads and reports playback progress.
// ZH: 播放视频广告并上报播放进度的媒体容器。
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // EN: Whether the video of each request has been played.
    // ZH: 各请求的视频是否已经播放。
    public static final Map<String, Boolean> isPlayedMap = new HashMap<>();

    // EN: Video has already played the progress.
    // ZH: 视频已播放进度。
    public static final Map<String, Integer> currentPositionMap = new HashMap<>();

    public static Map<String, Boolean> getIsPlayedMap() {
        return isPlayedMap;
    }

    public static Map<String, Integer> getCurrentPositionMap() {
        return currentPositionMap;
    }

    // EN: StatusCallback callback.
    // ZH: 广告状态回调监听者。
    public StatusCallback adStateListener;

    // EN: Current played percentage in the whole.
    // ZH: 当前播放进度百分比。
    public double playProgress;

    // EN: Whether playback has started.
    // ZH: 是否已经开始播放。
    public boolean isStarted = false;

    // EN: Reported more than 95%.
    // ZH: 播放进度超过了95%。
    public boolean reported95 = false;

    // EN: Main-thread handler for progress checks.
    // ZH: 用于检查播放进度的主线程处理程序。
    public final Handler handler = new Handler(Looper.getMainLooper());

    // EN: Progress tracking task.
    // ZH: 播放进度跟踪任务。
    public final Runnable progressTask = new Runnable() {

        // EN: Reported 20% ,50% ,70% .
        // ZH: 播放完成进度到达百分比上报时测量的阈值。
        public boolean reported20 = false;
        public boolean reported50 = false;
        public boolean reported70 = false;

        @Override
        public void run() {
            // Above 1 the progress is reset, and the task stops without reposting.
            if (playProgress > 1) {
                playProgress = 0;
                return;
            }
            // Reposted before the checks, so progress is sampled every 500 ms until it passes 1 or
            // releaseVideo removes the task.
            handler.postDelayed(this, 500);
            // A zero duration is skipped; dividing by it would give Infinity or NaN.
            if (durationMs != 0) {
                // mediaPlayer and adContent must be set while the task runs.
                currentPositionMap.put(adContent.req_id,mediaPlayer.getCurrentPosition());
                // Example: position 6000 ms of 20000 ms gives 0.3, the 20% bucket.
                playProgress = 1.0 * currentPositionMap.get(adContent.req_id) / durationMs;
                // Each tick fires at most one milestone, and each milestone once per view. A jump
                // from 0.1 to 0.6 between ticks skips play_20.
                if (playProgress >= 0.2 && playProgress < 0.5 && !reported20) {
                    AdReporter.reportVideoAction(adContent, "play_20", getContext());
                    AdContent content = adContent;
                    // The event is marked in reportedEvents even when there are no trackers to
                    // call.
                    AdTracker.reportCounts.put("reportVideo2Impressions", 1);
                    if (content != null) {
                        Video video = content.video;
                        if (video != null && !CommonUtils.isListEmpty(video.imp2_trackers)) {
                            for (String url : content.video.imp2_trackers) {
                                AdTracker.sendTracker("reportVideo2Impressions", url, null);
                            }
                        }
                    }
                    reported20 = true;
                } else if (playProgress >= 0.5 && playProgress < 0.7 && !reported50) {
                    AdReporter.reportVideoAction(adContent, "play_50", getContext());
                    AdContent content = adContent;
                    AdTracker.reportCounts.put("reportVideo5Impressions", 1);
                    if (content != null) {
                        Video video = content.video;
                        if (video != null && !CommonUtils.isListEmpty(video.imp5_trackers)) {
                            for (String url : content.video.imp5_trackers) {
                                AdTracker.sendTracker("reportVideo5Impressions", url, null);
                            }
                        }
                    }
                    reported50 = true;
                } else if (playProgress >= 0.7 && playProgress < 1.0 && !reported70) {
                    AdReporter.reportVideoAction(adContent, "play_70", getContext());
                    AdContent content = adContent;
                    AdTracker.reportCounts.put("reportVideo7Impressions", 1);
                    if (content != null) {
                        Video video = content.video;
                        if (video != null && !CommonUtils.isListEmpty(video.imp7_trackers)) {
                            for (String url : content.video.imp7_trackers) {
                                AdTracker.sendTracker("reportVideo7Impressions", url, null);
                            }
                        }
                    }
                    reported70 = true;
                } else if (playProgress >= 0.95 && playProgress < 1 && !reported95) {
                    handler.post(new ProgressEndTask(MediaView.this));
                    reported95 = true;
                }
            }
        }
    };

    // EN: Whether has close button.
    // ZH: 是否有关闭按钮。
    public boolean showCloseButton;

    // EN: Listener of no internet connectivity.
    // ZH: 无网络连接监听器。
    public NullNetworkListener nullNetworkListener;

    // EN: Whether the current video play at sound on status.
    // ZH: 视频播放是否是有声的。
    public boolean isSoundOn = true;

    // EN: Cover image shown after playback.
    // ZH: 播放后显示的封面图。
    public ImageView coverImage;

    // EN: Current ad content in use.
    // ZH: 当前使用的广告内容。
    public AdContent adContent;

    // EN: Video view.
    // ZH: 视频视图。
    public AdVideoView videoView;

    // EN: Video play paused information.
    // ZH: 视频播放暂停信息。
    public boolean paused;

    // EN: Main image view.
    // ZH: 用于显示主图的图像视图。
    public ImageView mainImage;

    // EN: Media player.
    // ZH: 媒体播放器。
    public MediaPlayer mediaPlayer;

    // EN: Video duration milliseconds.
    // ZH: 视频时长。
    public long durationMs;

    // EN: Reward callback.
    // ZH: 奖励回调。
    public RewardAdListener rewardedCallback;

    // EN: Is need show progress.
    // ZH: 是否需要展示进度。
    public boolean showProgress = true;

    // EN: Close button image view.
    // ZH: 关闭按钮图像视图。
    public ImageView closeView;

    // EN: Video url.
    // ZH: 视频地址。
    public String videoUrl;

    // EN: Init main image view.
    // ZH: 初始化主要的图像视图。
    public final void initImageView() {
        mainImage = new ImageView(getContext());
        mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The placeholder image is chosen by orientation. It is added last, so it draws above the
        // video.
        if (adContent.isLandscape) {
            mainImage.setImageResource(R.mipmap.m);
        } else {
            mainImage.setImageResource(R.mipmap.h);
        }

        addView(mainImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // EN: Set up the video player for the ad.
    // ZH: 为广告设置视频播放器。
    public void setupVideo(AdContent adContent, String tracker, boolean closeButton, String reqId) {
        this.adContent = adContent;
        showCloseButton = closeButton;
        videoView = new AdVideoView(getContext(), null);
        String proxyUrl = this.adContent.proxyUrl;
        // Without proxyUrl no path is set on the video view.
        if (proxyUrl != null) {
            videoView.setVideoPath(proxyUrl);
        }
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Resets the played flag for this request, overwriting any earlier value.
        isPlayedMap.put(this.adContent.req_id, false);
        // When closeButton is false, a hidden 50 by 50 close image is added. Its size and margins
        // are pixels, not dp.
        if (!closeButton) {
            closeView = new ImageView(getContext());
            closeView.setVisibility(GONE);
            LayoutParams layoutParams = new LayoutParams(50, 50);
            layoutParams.topMargin = 24;
            layoutParams.leftMargin = 36;
            addView(closeView, layoutParams);
        }
        videoView.setOnPreparedListener(new VideoPreparedListener(this, tracker, reqId));
        videoView.setOnError(new VideoFailureListener(this));
        videoView.setOnErrorListener(new VideoErrorListener(this, tracker));
        videoView.setNullNetworkListener(new NullNetworkHandler(this, tracker));
        initImageView();
    }

    // EN: Release video content.
    // ZH: 释放视频内容。
    public void releaseVideo() {
        // The null check lets a repeat call skip teardown, but adContent must still be set.
        if (videoView != null) {
            videoView.reset(true);
            removeView(videoView);
            videoView = null;
        }
        Boolean isPlayed = isPlayedMap.get(adContent.req_id);
        if (isPlayed == null) {
            isPlayed = false;
        }
        // A missing map entry counts as not played. The cover is added once, and only for a played
        // request.
        if (coverImage == null && isPlayed) {
            coverImage = new ImageView(getContext());
            coverImage.setAdjustViewBounds(true);
            addView(coverImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            BitmapPair bitmapPair = ImageLoader.imageCache.get(adContent.req_id);
            // A cache miss leaves the cover image empty.
            if (bitmapPair != null) {
                coverImage.setImageBitmap(bitmapPair.image);
            }
        }
        // Stops progress sampling.
        handler.removeCallbacks(progressTask);
    }

    // EN: Display final image.
    // ZH: 显示最终图像。
    public void showCoverImage(AdContent adContent) {
        this.adContent = adContent;
        // Each call adds a new ImageView over earlier children and replaces the coverImage
        // reference.
        coverImage = new ImageView(getContext());
        coverImage.setAdjustViewBounds(true);
        addView(coverImage, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        BitmapPair bitmapPair = ImageLoader.imageCache.get(adContent.req_id);
        if (bitmapPair != null) {
            coverImage.setImageBitmap(bitmapPair.image);
        }
    }

    // EN: Get image view.
    // ZH: 获取图像视图。
    public ImageView getImage() {
        return mainImage;
    }

    // EN: Listener for the no-network state.
    // ZH: 无网络状态的监听器。
    public interface NullNetworkListener {

    }

    // EN: Set listener for ad status.
    // ZH: 设置广告状态的监听器。
    public void setAdSateListener(StatusCallback adStateListener) {
        this.adStateListener = adStateListener;
    }

    // EN: Set listener for null network.
    // ZH: 设置空网络的监听器。
    public void setNullNetwork(MediaView.NullNetworkListener nullNetworkListener) {
        this.nullNetworkListener = nullNetworkListener;
    }

    // EN: Set callback for reward ad.
    // ZH: 设置奖励广告的回调。
    public void setRewardedAdCallback(RewardAdListener rewardedCallback) {
        this.rewardedCallback = rewardedCallback;
    }
}
