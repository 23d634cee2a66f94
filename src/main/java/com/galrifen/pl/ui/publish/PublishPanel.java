/*
 * Wide contract between the player UI and the code that backs it, covering playback state, URLs,
 * subtitles, danmaku, casting, dialogs and settings flags. Most members are argument-free queries.
 * The others build a Dialog or View from a Context, act on a PlayerUIEntity, or take a Kotlin
 * Function0 or Function1 callback. The interface fixes only these shapes and says nothing about
 * when any callback runs.
 */
package com.galrifen.pl.ui.publish;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrifen.pl.ui.PlayerUIEntity;
import com.galrifen.pl.ui.model.SiteInfo;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface PublishPanel {
    /**
     * Function1 callbacks are Kotlin lambdas, so Java code passing one must return Unit.INSTANCE
     * from invoke.
     */
    void queryState(String key, Function1<? super Boolean, Unit> callback);

    float getPlaybackSpeed();

    String getCurrentUrl();

    String resolveUrl(String url);

    boolean getHasCache();

    /**
     * Returns a boolean and also takes onContinue, so the caller gets an immediate answer, while
     * whether or when onContinue is invoked is up to the implementation.
     */
    boolean showTipIfNeeded(Context context, String title, String message, Function0<Unit> onContinue);

    boolean checkBeforePlay(Context context, PlayerUIEntity entity, Function0<Unit> onContinue);

    String getPlayUrl(PlayerUIEntity entity);

    boolean isLoading();

    void requestPermission(Context context, Function1<? super Boolean, Unit> callback);

    boolean getDanmakuEnabled();

    void doPlay(PlayerUIEntity entity, int index, String from, Activity activity, boolean autoStart);

    boolean isSupportUrl(String url);

    boolean isSubtitleVisible();

    boolean getNeedWifiHintPlayNextEpisode();

    Dialog createSettingsDialog(Context context, Function1<? super Boolean, Unit> callback);

    View createFloatView(Context context);

    boolean isPlaying();

    boolean checkDownload(PlayerUIEntity entity, int index, String from, Function1<? super Boolean, Unit> callback);

    boolean showLimitTip(Context context, String from, int count, Function0<Unit> onContinue);

    boolean checkSite(Context context, SiteInfo siteInfo, Function0<Unit> onContinue);

    void switchDanmakuState(boolean enabled);

    void setCastListener(Function1<? super Boolean, Unit> listener);

    Dialog createConfirmDialog(Context context, Function1<? super Boolean, Unit> callback);

    int getNotificationIcon();

    int getMode();

    boolean isReleasing();

    boolean isCast();

    boolean isDismissed();

    boolean isPaused();

    void attachView(ViewGroup container);

    boolean isResumePlayback();

    boolean isStartPlay();

    void copyText(Context context, String audioPath);

    boolean isHardwareDecodeDefault();

    boolean isOutsideStorageRoot(PlayerUIEntity entity);

    boolean getSubtitleEnabled();

    void openInMusic(Context context, String videoPath, String audioPath, Function0<Unit> onSuccess);

    void showToast(Context context, String from);

    boolean isSubtitleEnabled();

    Dialog createWifiHintDialog(Context context, Function1<? super Boolean, Unit> callback);

    boolean isSupportLocalProxy();

    boolean isSeeking();

    boolean isLandscape();

    /**
     * Kotlin suspend signature as seen from Java: the result is delivered through the
     * Continuation, and the returned Object is either that result or the COROUTINE_SUSPENDED
     * marker.
     */
    Object setSubtitleUrl(String url, String language, Continuation<? super Unit> continuation);

    Dialog createRateDialog(Context context, Function1<? super Boolean, Unit> callback);

    boolean isHidden();

    boolean isFullScreen();

    Dialog createExitDialog(Context context, Function1<? super Boolean, Unit> callback);

    /**
     * Boxed Integer, so it may be null and callers must check before unboxing.
     */
    Integer getSelectedIndex();

    void startPlaying(String videoId);

    // Asked by the player presenter and its wrapper.
    com.galrifen.pl.publish.PlayingInfo createPlayingInfo(String path);

    boolean isCompatMode();

    boolean isShareButtonEnabled();

    boolean isResumeFromStart();

    boolean isBrightnessSaved();

    boolean isLogEnable();
}
