/*
 * Manages the danmaku text input over the video player. A click on the input control pauses the
 * player and danmaku rendering, leaves fullscreen, and shows the edit field with the soft
 * keyboard. A global layout listener detects the keyboard closing from a jump in visible window
 * height, then resumes playback if it was playing and restores the fullscreen and immersive flags.
 * The send control draws the typed text locally as a styled danmaku queued into the renderer's
 * pool. onStart and onStop attach and detach the layout listener and start or clear the danmaku
 * view, and the attached flag records which of them ran last.
 */
package com.galrifen.pl.danmaku;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetor.videoplaymd.R;
import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.danmaku.controller.DanmakuDrawTask;
import com.galrifen.bpl.danmaku.controller.DanmakuListener;
import com.galrifen.bpl.danmaku.controller.DanmakuRenderer;
import com.galrifen.bpl.danmaku.controller.DanmakuViewController;
import com.galrifen.bpl.danmaku.model.TextMeasurer;
import com.galrifen.bpl.danmaku.utils.DanmakuMonitor;
import com.galrifen.bpl.danmaku.view.DanmakuRenderState;
import com.galrifen.bpl.danmaku.view.ZGDanmakuView;
import com.galrifen.bpl.state.StateMachine;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.feature.base.publish.PublishHostLocator;
import com.galrifen.pl.publish.MediaPlayerManager;

public class DanmakuInputPanel implements ViewTreeObserver.OnGlobalLayoutListener {

    public final String tag = DanmakuInputPanel.class.getSimpleName();

    public Context context;

    public MediaPlayerCore player;
    public DanmakuController host;
    public boolean active;

    public ZGDanmakuView danmakuView;

    public ImageView toggleButton;
    public View inputLayout;
    public EditText inputEdit;
    public View rootView;

    /**
     * Together with attached being false, makes onGlobalLayout ignore layout passes; it is cleared
     * when the input opens.
     */
    public boolean pendingHide = false;
    /**
     * When true, the keyboard-hide path skips re-applying the immersive system UI flags.
     */
    public boolean immersiveDisabled = false;
    /**
     * Set after the first text change is reported, so only one edit event is reported per opening
     * of the input.
     */
    public boolean ignoreTextChange = false;
    public boolean attached = false;

    /**
     * Visible frame height from the previous layout pass; 0 means no baseline yet, so the first
     * pass only records it.
     */
    public int lastLayoutHeight;
    public boolean imeShown;
    /**
     * Player state captured when the input opens; 3 causes a restart when the keyboard hides, and
     * it is reset to 0 afterwards.
     */
    public int savedPlayerState;

    /**
     * Static, so every panel shares it; it is bound to the looper of the thread that initializes
     * this class.
     */
    public static Handler handler = new Handler();
    /**
     * Reused on every layout pass instead of allocating a new Rect each time.
     */
    public final Rect visibleFrame = new Rect();

    /**
     * 根据可见区域高度的变化判断输入法的显示与隐藏；输入法隐藏时，如果之前在播放，则恢复弹幕和视频的播放
     */
    @Override
    public void onGlobalLayout() {
        if (pendingHide && !attached) return;

        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        final int currLayoutHeight = visibleFrame.height();

        // Changes of 100 px or less count as ordinary layout shifts; 1920 dropping to 1100 means
        // the keyboard opened, and 1100 rising to 1920 means it closed.
        if (lastLayoutHeight != 0) {
            final int diff = 100;
            if (lastLayoutHeight > currLayoutHeight + diff) {
                imeShown = true;
                PublishHostLocator.getHostBuilder("danmaku_soft_show").put("type", "soft_show").build();
                MediaLog.info(tag, "onGlobalLayout show imeShow = " + imeShown);
                int rootHeight = rootView.getHeight();
                int imeHeight = visibleFrame.bottom;
            } else if (lastLayoutHeight + diff < currLayoutHeight) {
                imeShown = false;
                MediaLog.info(tag, "onGlobalLayout hide imeShow = " + imeShown);
                com.google.android.material.internal.c.clearFocusAndHideKeyboard(context, inputEdit);

                // Playback resumes only if it was playing when the input opened; the model resumes
                // unless the controller has pendingCache set.
                if (savedPlayerState == 3) {
                    if (host != null) {
                        final DanmakuController controller = host;
                        if (controller.model != null && !controller.pendingCache) {
                            controller.model.onResume();
                        }
                    }
                    onResume();
                    if (host != null && host.callback != null) {
                        final MediaPlayerManager manager = (MediaPlayerManager) host.callback;
                        MediaLog.info("QT_MediaPlayerManager", "onDanmakuContinue");
                        manager.playerStart();
                    }
                }
                savedPlayerState = 0;

                // The 200 ms delay lets the keyboard finish closing before the input layout is
                // hidden and fullscreen is restored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MediaLog.info(tag, "onGlobalLayout hide postDelayed imeShow = " + imeShown);
                        inputLayout.setVisibility(View.GONE);
                        setFullscreen(true);
                        // The immersive flags are added to the existing visibility bits; immersive
                        // sticky is added only on API 18 and above.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !immersiveDisabled) {
                            final Activity activity = (Activity) DanmakuInputPanel.this.context;
                            int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
                            MediaLog.info("toggleHideyBar", "uiOptions = " + uiOptions);
                            // Only logged. The flags below are set with OR regardless, so any
                            // flag already set stays set.
                            boolean isImmersiveMode = (uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions;
                            MediaLog.info("toggleHideyBar", isImmersiveMode ? "Turning immersive mode mode off. " : "Turning immersive mode mode on.");
                            int newUiOptions = uiOptions;
                            newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                            newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                            }
                            activity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
                        }
                    }
                }, 200);
            }
        }

        // Updated on every pass, even without a threshold crossing, so each comparison is against
        // the pass just before.
        lastLayoutHeight = currLayoutHeight;
    }

    public void onClick(View v) {
        MediaLog.info(tag, "onClick");
        switch (v.getId()) {
            // Opens the input; the player state is captured before pausing so the hide path knows
            // whether to resume.
            case R.id.gx: {
                imeShown = true;
                pendingHide = false;
                setFullscreen(false);

                savedPlayerState = this.player.getCurrState();
                onPause();
                MediaPlayerCore mediaPlayer = player;
                if (mediaPlayer != null) {
                    MediaLog.info("QT_MediaPlayerCore", "pause");
                    StateMachine stateMachine = mediaPlayer.playerState;
                    if (stateMachine != null) {
                        // Sent to the player's state machine; skipped if the player or its state
                        // machine is null.
                        stateMachine.dispatch(12291);
                    }
                }

                // Showing the edit field waits 200 ms; resetting ignoreTextChange here lets the
                // first edit of this session be reported.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MediaLog.info(tag, "onClick player_danmaku_input");
                        inputLayout.setVisibility(View.VISIBLE);
                        inputEdit.requestFocus();
                        final InputMethodManager inputManager = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputManager != null)
                            inputManager.showSoftInput(inputEdit, 0);
                        ignoreTextChange = false;
                    }
                }, 200);
            }
            break;

            // Sends: hides the keyboard, then draws non-empty trimmed text as a local danmaku.
            case R.id.gu: {
                imeShown = false;
                com.google.android.material.internal.c.clearFocusAndHideKeyboard(context, inputEdit);

                String text = inputEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // Text over 50 characters is cut to its first 49, so 60 characters become 49;
                    // text of 50 or fewer is kept whole.
                    final boolean longText = text.length() > 50;
                    if (longText) text = text.substring(0, 49);
                    onOpen();
                    // Aligns the view's time with the player position so the new item appears at
                    // the current point.
                    danmakuView.setTimeOffset(player.getCurrentPosition());
                    long time = System.currentTimeMillis();
                    TextMeasurer danmaku = new TextMeasurer(time, text);
                    danmaku.setTextSize(18.0F);
                    if (danmaku.paint == null) {
                        danmaku.initPaint();
                    }
                    danmaku.paint.setColor(0xFF3CDDF0);
                    danmaku.backgroundRes = R.drawable.ne;
                    danmaku.paddingLeft = 4.0F;
                    danmaku.paddingTop = 4.0F;
                    danmaku.paddingRight = 4.0F;
                    danmaku.paddingBottom = 4.0F;
                    danmaku.borderVisible = true;
                    danmaku.shadowVisible = true;
                    DanmakuRenderer controller = (DanmakuRenderer) danmakuView.controller;
                    // The item is queued only while the renderer runs and only if the pool's added
                    // set lacks it; holding the monitor lock covers both the check and the offer.
                    if (controller.isRunning()) {
                        DanmakuMonitor monitor = controller.pool;
                        synchronized (monitor) {
                            if (!monitor.added.contains(danmaku)) {
                                monitor.pending.offer(danmaku);
                            }
                        }
                    }
                }
                // Cleared on every send, including when the trimmed text was empty.
                inputEdit.setText("");
            }
            break;
        }
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reports the first change after the input opens, then suppresses later ones until the
            // next open.
            if (!ignoreTextChange) {
                MediaLog.info(tag, "textWatcher afterTextChanged add log");
                PublishHostLocator.getHostBuilder("danmaku_add_text").put("type", "add_text").report();
            }
            ignoreTextChange = true;
        }
    };

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both the IME send action and an Enter key go through the controller's click handling
            // with the send view, so they take the same path as a tap; true is returned even when
            // no host or view is found.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (host != null) {
                    final DanmakuController controller = host;
                    if (controller.context != null) {
                        View sendButton = ((Activity) controller.context).findViewById(R.id.gu);
                        if (sendButton != null) {
                            controller.onClick(sendButton);
                        }
                    }
                }
                return true;
            }
            return false;
        }
    };

    public void onOpen() {
        MediaLog.info(tag, "onOpen");
        // Makes the danmaku layer visible again and requests a frame if the view is running; the
        // toggle icon is set even when danmakuView is null.
        if (danmakuView != null) {
            ((DanmakuRenderState) ((DanmakuRenderer) danmakuView.controller).view).hidden = false;
            if (danmakuView.isRunning()) {
                danmakuView.requestRender();
            }
        }
        toggleButton.setImageResource(R.drawable.na);
    }

    public void onPause() {
        MediaLog.info(tag, "onPause");
        // Does nothing unless the view exists and its renderer is running.
        if (null == danmakuView || !((DanmakuRenderer) danmakuView.controller).isRunning()) return;
        // Switching to render-when-dirty stops continuous frames; the draw task's flag and the
        // view state are then both marked paused.
        danmakuView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        DanmakuRenderer controller = (DanmakuRenderer) danmakuView.controller;
        if (controller.isRunning()) {
            DanmakuDrawTask drawTask = controller.drawThread;
            synchronized (drawTask.paused) {
                drawTask.paused.set(true);
            }
            ((DanmakuRenderState) controller.view).paused = true;
        }
    }

    public void onResume() {
        MediaLog.info(tag, "onResume");
        // Like onPause, returns early unless the view and its renderer exist and run; the renderer
        // resumes before continuous rendering is restored.
        if (null == danmakuView || !((DanmakuRenderer) danmakuView.controller).isRunning()) return;
        ((DanmakuRenderer) danmakuView.controller).resume();
        danmakuView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    public void onStart() {
        MediaLog.info(tag, "onStart");
        if (danmakuView != null) {
            danmakuView.clearDanmakus();
            danmakuView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            danmakuView.requestRender();
            DanmakuRenderer controller = (DanmakuRenderer) danmakuView.controller;
            // If the surface is ready, the draw task starts now on a new thread; otherwise a
            // DanmakuViewController is attached to the render state instead.
            if (((DanmakuRenderState) controller.view).surfaceReady) {
                new Thread(controller.drawThread).start();
            } else {
                ((DanmakuRenderState) controller.view).host
                        = new DanmakuViewController(controller);
            }
        }
        toggleButton.setImageResource(R.drawable.na);
        try {
            // A dead observer or a null rootView makes registration throw; both are logged, and
            // attached is still set.
            if (rootView.getViewTreeObserver().isAlive()) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        attached = true;
    }

    public void onStop() {
        MediaLog.info(tag, "onStop");
        // Cleared first, so once pendingHide is set, layout passes are ignored from here on.
        attached = false;
        if (danmakuView != null) {
            danmakuView.clearDanmakus();
        }
        toggleButton.setImageResource(R.drawable.n_);
        if (rootView != null) {
            // Removal failures are logged and ignored, so the rest of stopping is unaffected.
            try {
                if (rootView.getViewTreeObserver().isAlive()) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A TipsListener bound to this panel; the empty body adds no overrides.
     */
    public DanmakuListener controllerListener = new TipsListener(this) {
    };

    /**
     * Sets or clears FLAG_FULLSCREEN on the activity window; context must be an Activity or the
     * cast throws.
     */
    public void setFullscreen(boolean on) {
        if (on) {
            ((Activity) context).getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ((Activity) context).getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
