/*
 * Base for the player's on-screen controls: it holds the player, a presenter looked up by video
 * path and the controller's views, and drives seek feedback plus time and progress display.
 * fastForward and rewind lazily inflate the seek panel and show one half of it. On a first tap
 * they start the arrow animation with callbacks bound to this controller; if it is already
 * running, they add another ten-second step to the shown offset. updatePositionText,
 * updateProgress and formatTime render times and buffering on the seek bar and text views.
 * rootView, the views and player must be assigned before these methods are used.
 */
package com.galrifen.pl.ui.controller.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.veltetor.videoplaymd.R;
import com.galrifen.bpl.controller.PlayerControl;
import com.galrifen.base.utils.CommonUtils;
import com.galrifen.pl.base.utils.AudioPreferences;
import com.galrifen.pl.ui.controller.PlayerControllerCallback;
import com.galrifen.pl.ui.controller.SubtitleCallback;
import com.galrifen.pl.ui.mvp.PlayerPresenter;

import java.util.Formatter;

public abstract class SeekOverlayController implements SubtitleCallback {
    /**
     * One seek step of ten seconds; both offsets start at it and grow by it per extra tap.
     */
    public static int SEEK_STEP_MS = 10_000;

    /**
     * formatTime clears this builder before formatting, which keeps earlier output out of the
     * result only if formatter writes into it; both must be set before formatTime runs.
     */
    public StringBuilder formatBuilder;
    public Formatter formatter;

    public int forwardOffsetMs = SEEK_STEP_MS;
    public boolean forwarding;
    public int rewindOffsetMs = SEEK_STEP_MS;
    public boolean rewinding;
    public final PlayerPresenter presenter;
    public Context context;
    public PlayerControl player;
    public PlayerControllerCallback controlListener;

    public View rootView;
    public PlayerTouchView gestureView;
    public ABSeekBar seekBar;
    public TextView durationText;
    public TextView positionText;
    public LinearLayout seekPanel;
    public ViewGroup forwardPanel;
    public ViewGroup rewindPanel;
    public TextView forwardHintText;
    public TextView rewindHintText;
    public FastWardRippleView rewindRipple;
    public FastWardRippleView forwardRipple;
    public LinearLayout bottomPanel;
    public TextView infoText;
    public TextView bottomInfoText;

    public abstract void hide();

    public SeekOverlayController(Context context, String videoPath) {
        this.context = context;
        presenter = PlayerPresenter.getPresenter(videoPath);
    }

    /**
     * Inflates the seek stub on first use and caches the panel and its forward and rewind
     * children; fastForward and rewind depend on those fields being filled by this call.
     */
    public ViewGroup getSeekPanel() {
        if (seekPanel == null) {
            ViewStub moreSeekLayout = rootView.findViewById(R.id.adq);
            moreSeekLayout.inflate();
            seekPanel = rootView.findViewById(R.id.y6);
            forwardPanel = rootView.findViewById(R.id.y0);
            rewindPanel = rootView.findViewById(R.id.y3);
            forwardHintText = rootView.findViewById(R.id.y2);
            rewindHintText = rootView.findViewById(R.id.y5);
        }
        return seekPanel;
    }

    public ViewGroup getBottomPanel() {
        if (bottomPanel == null) {
            ViewStub stub = rootView.findViewById(R.id.adr);
            stub.inflate();
            bottomPanel = rootView.findViewById(R.id.y7);
            CommonUtils.applyInsets(bottomPanel, 7);
            // Asks for insets to be dispatched again so the newly inflated panel receives them.
            ViewCompat.requestApplyInsets(bottomPanel);
            bottomInfoText = rootView.findViewById(R.id.y8);
        }
        return bottomPanel;
    }

    @SuppressLint("SetTextI18n")
    public void fastForward() {
        if (player == null) {
            return;
        }

        if (player.getCurrentPosition() == 0) {
            return;
        }

        hide();
        if (bottomPanel != null) {
            bottomPanel.setVisibility(View.GONE);
        }
        getSeekPanel().setVisibility(View.VISIBLE);
        FastWardArrowView arrowView = rootView.findViewById(R.id.lk);
        rewindPanel.setVisibility(View.INVISIBLE);
        forwardPanel.setVisibility(View.VISIBLE);
        // A stopped arrow animation means a new seek gesture: the flags are cleared and the
        // animation restarts. While it runs, each further tap adds one step, so two extra taps
        // take the hint from 10 s to 30 s.
        if (!arrowView.animator.isRunning()) {
            rewinding = false;
            forwarding = false;
            // The height is halved as an int before widening to float, so a height of 1081 gives
            // 540.
            float centerY = rootView.getHeight() / 2;
            forwardRipple.centerX = 0.0F;
            forwardRipple.centerY = centerY;
            forwardRipple.maxRadius =
                com.google.android.material.internal.c.getScreenWidth(forwardRipple.getContext()) / 2;
            arrowView.setOnAnimTimeUpdateCallback(
                new com.galrifen.pl.ui.controller.views.SecondRippleCallback(this));
            arrowView.setOnAnimEndCallback(
                new com.galrifen.pl.ui.controller.views.FastRewindAction(this));
            arrowView.animator.start();
        } else {
            // a tap during the running animation adds another step
            forwarding = true;
            forwardOffsetMs += SEEK_STEP_MS;
        }
        forwardHintText.setText((forwardOffsetMs / 1000) + " s");
    }

    @SuppressLint("SetTextI18n")
    public void rewind() {
        if (player == null) {
            return;
        }
        if (player.getCurrentPosition() == player.getDuration()) {
            return;
        }
        hide();
        if (bottomPanel != null) {
            bottomPanel.setVisibility(View.GONE);
        }
        getSeekPanel().setVisibility(View.VISIBLE);
        FastWardArrowView arrowView =
            rootView.findViewById(R.id.li);
        rewindPanel.setVisibility(View.VISIBLE);
        forwardPanel.setVisibility(View.INVISIBLE);
        // Same first-tap versus repeated-tap split as fastForward, with the ripple anchored at the
        // right edge instead of the left.
        if (!arrowView.animator.isRunning()) {
            rewinding = false;
            forwarding = false;
            float centerX = rootView.getWidth();
            float centerY = rootView.getHeight() / 2;
            rewindRipple.centerX = centerX;
            rewindRipple.centerY = centerY;
            rewindRipple.maxRadius =
                com.google.android.material.internal.c.getScreenWidth(rewindRipple.getContext()) / 2;
            arrowView.setOnAnimTimeUpdateCallback(
                new com.galrifen.pl.ui.controller.views.RippleUpdateCallback(this));
            arrowView.setOnAnimEndCallback(
                new com.galrifen.pl.ui.controller.views.FastForwardAction(this));
            arrowView.animator.start();
        } else {
            // a tap during the running animation adds another step
            rewinding = true;
            rewindOffsetMs += SEEK_STEP_MS;
        }
        rewindHintText.setText((rewindOffsetMs / 1000) + " s");
    }

    /**
     * Writes durationText, not positionText: with the show_left_time preference on it shows the
     * remaining time, so a duration of 125000 and a current of 5000 give -02:00; otherwise it
     * shows the full duration.
     */
    public void updatePositionText(int currentMs) {
        if (player != null && durationText != null) {
            int durationMs = player.getDuration();
            String text;
            if (AudioPreferences.getBoolean2("show_left_time", false)) {
                text = "-" + formatTime(durationMs - currentMs);
            } else {
                text = formatTime(durationMs);
            }
            durationText.setText(text);
        }
    }

    /**
     * The argument goes to the seek bar as progress and is returned unchanged. 0 is returned, with
     * nothing updated, when the player or any of the three views is missing or the duration is not
     * positive.
     */
    public int updateProgress(int durationMs) {
        if (player == null
            || seekBar == null
            || durationText == null
            || positionText == null) return 0;
        int duration = player.getDuration();
        if (duration <= 0) {
            return 0;
        }
        seekBar.setProgress(durationMs);
        if (player.isSurfaceReady() && presenter.isSourceRemote()) {
            int percent = player.getBufferPercentage();
            // 99% buffered is shown as fully buffered
            if (percent == 99) {
                percent = 100;
            }
            // For a remote source the buffer percentage is scaled to the duration, so 99 becomes
            // 100 and a 200000 ms duration gives a secondary progress of 200000.
            seekBar.setSecondaryProgress(player.getDuration() * percent / 100);
        }
        return durationMs;
    }

    @Override public int getControllerId() {
        return 0;
    }

    /**
     * Truncates to whole seconds and drops the hour field under an hour: 65000 gives 01:05 and
     * 3725000 gives 1:02:05.
     */
    public String formatTime(int ms) {
        int totalSeconds = ms / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        return (hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds)
            : formatter.format("%02d:%02d", minutes, seconds)).toString();
    }

    /**
     * gestureView must be set before this call, since the player is passed straight on to it.
     */
    @Override public void setControllerListener(PlayerControl player) {
        this.player = player;
        gestureView.setMOnControllerListener(player);
    }
}
