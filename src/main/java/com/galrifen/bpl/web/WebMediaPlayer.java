/*
 * Drives playback inside a page through a WebViewVideoPlayer: PlayerApi commands are forwarded to
 * webPlayer, while status messages from the page enter through dispatchMessage, move to the main
 * thread and are turned by handleWebMessage into calls on the MediaPlayerCore, the
 * BufferedProgressHandler and the core's StateMachine. The paused, seekPending and seekPosition
 * fields tie commands to later page messages: a seek made while paused is stored and replayed when
 * message 10011 arrives. A delayed loaded check, guarded by checkScheduled, queries the page 500
 * ms later while loading is incomplete. After release, every message is ignored.
 */
package com.galrifen.bpl.web;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.galrifen.bpl.BasePlayer;
import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.StateProvider;
import com.galrifen.bpl.buffer.BufferedProgressHandler;
import com.galrifen.bpl.Player.PlayerState;
import com.galrifen.bpl.PlayerListener;
import com.galrifen.bpl.local.ListenerHelper;
import com.galrifen.bpl.local.PlayerApi;
import com.galrifen.bpl.state.StateMachine;
import com.galrifen.bpl.utils.MediaLog;

import java.util.Map;

public class WebMediaPlayer extends BasePlayer implements PlayerApi.PlayerListener {
    /**
     * Every command checks this for null first, and position, duration, state and buffer
     * percentage are read straight from its fields.
     */
    public WebViewVideoPlayer webPlayer;


    /**
     * Bound to the main looper, so page messages and the loaded check run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public BufferedProgressHandler bufferManager;
    /**
     * Every use casts this to MediaPlayerCore, so it must hold that type; release sets it to null,
     * and each handler checks for that.
     */
    public StateProvider mediaPlayerCore;

    /**
     * True while loadedCheckTask is posted; it blocks a second post and tells a task that has
     * already been posted whether it was cancelled.
     */
    public boolean checkScheduled;
    /**
     * Set when a seek arrives while paused; the seek to seekPosition is replayed when message
     * 10011 comes in.
     */
    public boolean seekPending;
    /**
     * Set by pause and release before the page is told to pause, so repeated pause calls reach the
     * page only once.
     */
    public boolean paused;
    public int seekPosition = 0;
    /**
     * Runs 500 ms after scheduleLoadedCheck. It queries the page only if the check was not
     * cancelled meanwhile and the page player reports ready, then clears the flag so a new check
     * can be scheduled.
     */
    public Runnable loadedCheckTask = new Runnable() {
        @Override
        public void run() {
            if (checkScheduled) {
                if (webPlayer instanceof WebViewVideoPlayer && webPlayer.playerReady) {
                    webPlayer.webView.loadUrl("javascript:getCurrentVideoLoaded()");
                }
            }
            checkScheduled = false;
        }
    };
    /**
     * Once true, handleWebMessage drops every message, including messages posted before release.
     */
    public boolean released;


    public WebMediaPlayer(Context context) {
        super(context);
    }

    /**
     * Built during field initialization, which runs after the super constructor, so the delegate
     * refers to this instance.
     */
    public WebPlayerControl playerControl = new WebPlayerDelegate(this);

    @Override
    public void prepare() {
    }

    @Override
    public void start() {
        if (null != webPlayer) {
            webPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (webPlayer != null) {
            // A second pause does nothing; a seek deferred earlier is dropped here, so it is not
            // replayed later.
            if (!paused) {
                paused = true;
                seekPending = false;
                webPlayer.pause();
            }
        }
    }

    @Override
    public boolean seekTo(int position) {
        // Negative targets are clamped, e.g. seekTo(-500) seeks to 0.
        if (position < 0) {
            position = 0;
        }
        if (webPlayer == null) {
            return false;
        }

        if (null != bufferManager) {
            bufferManager.onSeek();
        }

        // Listeners receive the target and the position held before the seek, read before the page
        // is asked to move.
        if (mediaPlayerCore != null) {
            int beforeSeekPos = getCurrentPosition();
            PlayerListener playerCallback = ((MediaPlayerCore) mediaPlayerCore).playerCallback;
            if (playerCallback != null) {
                playerCallback.onSeekTo(position, beforeSeekPos);
            }
        }


        // Stored even when deferred, because the 10011 replay and the 10003 prepare report both
        // read it.
        seekPosition = position;
        // While paused the page is not asked to seek, and false tells the caller nothing was sent
        // yet.
        if (paused) {
            seekPending = true;
            return false;
        }
        webPlayer.seekTo(position);
        return true;
    }


    @Override
    public int getSurfaceType() {
        if (webPlayer == null) {
            return 0;
        }
        return 0;
    }

    /**
     * webPlayer null will return 0
     */
    @Override
    public int getCurrentPosition() {
        int position = 0;
        if (webPlayer != null) {
            position = webPlayer.position;
        }
        return position;
    }

    @Override
    public int getDuration() {
        int duration = 0;
        if (null != webPlayer) {
            duration = webPlayer.duration;
        }
        return duration;
    }

    @Override
    public boolean isPlaying() {
        // True only when the state reported by the page equals PLAYING, which is narrower than
        // isInPlaybackState.
        return webPlayer != null && PlayerState.PLAYING.equals(webPlayer.state);
    }


    @Override
    public void setVideoLayout(int trackIndex) {
    }

    @Override
    public int getPlayerType() {
        return 2001;
    }


    @Override
    public void resetPlayer() {
        if (null != webPlayer) {
            webPlayer.resetPlayer();
        }
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
    }

    @Override
    public int getBufferPercentage() {
        return webPlayer != null ? webPlayer.bufferPercentage : 0;
    }

    @Override
    public void openVideo(String[] headers) {
        if (null != webPlayer) {
            // headers[0] is taken as the video URL, so the array needs at least one element
            // whenever webPlayer is set.
            webPlayer.videoUrl = headers[0];
        }

        // Buffering is reported at once, before the page has loaded anything; a later 30003 or
        // 20001 message ends it.
        if (null != mediaPlayerCore) {
            ((MediaPlayerCore) mediaPlayerCore).onMediaInfoBufferingStart2();
        }

        if (null != bufferManager) {
            bufferManager.bufferingStart();
        }
    }


    @Override
    public boolean isInPlaybackState() {
        return webPlayer != null && webPlayer.isInPlaybackState();
    }

    @Override
    public void startBuffering() {
        if (null != webPlayer) {
            webPlayer.startBuffering();
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (null != webPlayer) {
            webPlayer.setFullscreen(fullscreen);
        }
    }


    @Override
    public int getSurfaceId() {
        if (bufferManager != null) {
            return (int) bufferManager.progress;
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public boolean isAvailable() {
        return null != webPlayer;
    }

    @Override
    public void release() {
        {
            if (bufferManager != null) {
                bufferManager.stop();
            }
            // Cancelling first keeps a pending loaded check from querying a page that is about to
            // be released.
            cancelLoadedCheck();
            // Pauses the page once, as pause() does, before releasing it.
            if (webPlayer != null && !paused) {
                paused = true;
                seekPending = false;
                webPlayer.pause();
            }
            if (webPlayer != null) {
                webPlayer.release();
            }
            seekPending = false;
            // Set before the core is dropped, so messages still queued on the handler become
            // no-ops.
            released = true;

            mediaPlayerCore = null;
        }
    }


    @Override
    public boolean isPrepared() {
        return null != webPlayer;
    }


    @Override
    public int getVideoHeight() {
        return 0;
    }


    @Override
    public void setBackgroundColor(int color) {
        if (webPlayer != null) {
            View view = webPlayer.getWebView();
            if (view != null) {
                view.setBackgroundColor(color);
            }
        }
    }

    @Override
    public void setMute(boolean mute) {
        if (null != webPlayer) {
            webPlayer.setMute(mute);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        if (webPlayer != null) {
            View view = webPlayer.getWebView();
            if (view != null) {
                view.setLayoutParams(layoutParams);
            }
        }
    }

    /** The page draws its own captions: after a size change they are laid out again with the view. */
    public void refreshSubtitle() {
        View view = webPlayer != null ? webPlayer.getWebView() : null;
        if (view != null) {
            view.requestLayout();
        }
    }

    @Override
    public void requestVideoFocus() {
        if (webPlayer != null) {
            View view = webPlayer.getWebView();
            if (view != null) {
                view.requestFocus();
            }
        }


    }


    @Override
    public void setSpeed(float speed) {
        if (null != webPlayer) {
            webPlayer.setSpeed(speed);
        }
    }

    @Override
    public void closeSource() {

    }


    @Override
    public void onInfo(PlayerApi player, int info) {
        // Forwards the info value to the core as a buffering update.
        if (mediaPlayerCore != null) {
            ((MediaPlayerCore) mediaPlayerCore).dispatchBufferingUpdate(info);
        }
    }


    @Override
    public void closePlayer() {
        release();
    }


    @Override
    public void onCompletion() {
        ListenerHelper.notifyListener(this);
    }


    public void dispatchMessage(int what, Message msg) {
        // Page messages can arrive on any thread; they are handled inline on the main thread and
        // posted to it otherwise, so the handling runs on the UI thread.
        boolean uiThread = Looper.myLooper() == Looper.getMainLooper();
        if (uiThread) {
            handleWebMessage(what, msg);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleWebMessage(what, msg);
                }
            });
        }
    }

    /**
     * Asks the page for its loaded state after 500 ms, unless a check is already pending.
     */
    public final void scheduleLoadedCheck() {
        if (checkScheduled) {
            return;
        }
        checkScheduled = true;
        handler.postDelayed(loadedCheckTask, 500);
    }

    public final void cancelLoadedCheck() {
        // Both steps are needed: removeCallbacks drops the posted task, and the cleared flag lets
        // the next scheduleLoadedCheck post again.
        checkScheduled = false;
        handler.removeCallbacks(loadedCheckTask);
    }

    public void handleWebMessage(int state, Message msg) {
        // Messages posted before release run after it, and this guard turns them into no-ops.
        if (released) {
            return;
        }
        MediaPlayerCore mediaPlayer;
        switch (state) {
            case 10003: {
                // Reports prepared with the stored seekPosition, so a seek requested before this
                // message reaches the core.
                if (mediaPlayerCore != null) {
                    ((MediaPlayerCore) mediaPlayerCore).onPrepared(seekPosition);
                }
                break;
            }
            case 10000: {
                // Only starts the delayed loaded check.
                scheduleLoadedCheck();
                break;
            }
            case 10011: {
                // If pause() was called, the controller and listener are told and the pause flag
                // is cleared before a deferred seek is replayed; otherwise playback starts. For
                // example, pause() and then seekTo(30000) store 30000 with seekPending set, and
                // here paused turns false, so seekTo(30000) goes to the page.
                if (paused) {
                    if (mediaPlayerCore != null) {
                        MediaPlayerCore core = (MediaPlayerCore) mediaPlayerCore;
                        MediaLog.info("QT_MediaPlayerCore", "onWebViewPause");
                        if (core.getControllerView() != null) {
                            core.getControllerView().pauseState();
                        }
                        PlayerListener playerCallback = core.playerCallback;
                        if (playerCallback != null) {
                            playerCallback.onPlayerPause();
                        }
                    }
                    paused = false;
                    if (seekPending) {
                        seekPending = false;
                        seekTo(seekPosition);
                    }
                } else {
                    start();
                }
                // In both branches any pending loaded check is dropped.
                cancelLoadedCheck();
                break;
            }
            case 10005: {
                // Clearing paused lets a later pause() reach the page again, and the loaded check
                // restarts.
                paused = false;
                scheduleLoadedCheck();
                if (mediaPlayerCore != null) {
                    MediaPlayerCore core = (MediaPlayerCore) mediaPlayerCore;
                    MediaLog.info("QT_MediaPlayerCore", "onWebViewPlaying");
                    if (core.getControllerView() != null) {
                        core.getControllerView().playingState();
                    }
                    PlayerListener playerCallback = core.playerCallback;
                    if (playerCallback != null) {
                        playerCallback.onReady();
                    }
                    StateMachine stateManager = core.playerState;
                    if (stateManager != null) {
                        int currStateInt = stateManager.currentStateId;
                        // switch the state manager to state 3 and log the transition
                        if (currStateInt != 3) {
                            // previousStateId keeps the state being left, e.g. 2 when moving from
                            // 2 to 3; nothing changes if the machine is already in 3.
                            stateManager.previousStateId = currStateInt;
                            stateManager.currentState = stateManager.states.get(3);
                            stateManager.currentStateId = 3;
                            String tag = StateMachine.TAG;
                            MediaLog.info(tag, "setCurrState mPrevState="
                                    + stateManager.previousStateId + ", currStateInt=" + stateManager.currentStateId);
                        }
                    }
                }
                break;
            }
            case 10002: {
                // The page player's state, the loaded check and the pause flag are all cleared
                // before the core is told playback completed.
                if (webPlayer != null) {
                    webPlayer.resetState();
                }
                cancelLoadedCheck();
                paused = false;
                if (webPlayer != null) {
                    webPlayer.resetState();
                }
                if (mediaPlayerCore != null) {
                    ((MediaPlayerCore) mediaPlayerCore).onCompletion();
                }
                break;
            }
            case 10004: {
                // Buffer polling stops before the error is reported.
                if (bufferManager != null) {
                    bufferManager.stopPolling();
                }
                if (mediaPlayerCore != null) {
                    // 10086 stays the extra unless msg.obj is a String holding an integer, e.g.
                    // "404" gives 404; a parse failure is printed and ignored.
                    int extra = 10086;
                    try {
                        Object extraObject = msg.obj;
                        if (extraObject instanceof String) {
                            extra = Integer.parseInt((String) extraObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mediaPlayer = (MediaPlayerCore) mediaPlayerCore;
                    Bundle data = msg.getData();
                    // Bundle.getInt returns 0 when there is no error_code entry.
                    int error = data.getInt("error_code");
                    mediaPlayer.onError(error, extra, "", 200000);
                }
                cancelLoadedCheck();
                break;
            }
            case 10018: {
                if (mediaPlayerCore != null) {
                    getPlayerType();
                    PlayerListener playerCallback = ((MediaPlayerCore) mediaPlayerCore).playerCallback;
                    if (playerCallback != null) {
                        // Listeners receive the fixed value 2001, the same number getPlayerType
                        // returns.
                        playerCallback.onAudioTrackChanged(2001);
                    }
                }
                break;
            }
            case 30002: {
                // msg.obj must hold an Integer. At 100 or more the check is dropped; below 100 one
                // is scheduled, e.g. 40 queues a query in 500 ms unless one is already pending.
                int percent = (int) msg.obj;
                if (percent >= 100) {
                    cancelLoadedCheck();
                } else {
                    scheduleLoadedCheck();
                }
                break;
            }
            case 30003: {
                // Ends buffering in the buffer manager and the core together.
                if (bufferManager != null) {
                    bufferManager.bufferingEnd();
                }
                if (mediaPlayerCore != null) {
                    ((MediaPlayerCore) mediaPlayerCore).onMediaInfoBufferingEnd2();
                }
                break;
            }
            case 30001: {
                // Starts buffering in both places, as openVideo does.
                if (bufferManager != null) {
                    bufferManager.bufferingStart();
                }
                if (mediaPlayerCore != null) {
                    ((MediaPlayerCore) mediaPlayerCore).onMediaInfoBufferingStart2();
                }
                break;
            }
            case 20001: {
                // Ends buffering and reports that the first frame was rendered.
                if (bufferManager != null) {
                    bufferManager.bufferingEnd();
                }
                if (mediaPlayerCore != null) {
                    ((MediaPlayerCore) mediaPlayerCore).onVideoRenderedFirstFrame();
                }
                break;
            }
            default:
                break;
        }
    }


}
