/*
 * Adds a lazily inflated overlay panel and a fixed table of video scale modes to the seek overlay
 * controller. The table maps an int mode id to a label, an icon resource and a title resource.
 * scaleMode starts at id 1. The overlay views come from a ViewStub in rootView on the first
 * getOverlayView call. hideOverlay fades that panel out and hides the toast text, either called
 * directly or through hideTask.
 */
package com.galrifen.pl.ui.controller.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltetor.videoplaymd.R;

public abstract class ScaleOverlayController extends SeekOverlayController {
    public View overlayView;
    public ImageView overlayIcon;
    public ProgressBar overlayProgress;
    public TextView overlayTitle;
    public TextView overlaySubtitle;
    public ImageView scaleIcon;
    public TextView toastText;
    public long autoHideTimeMs;
    public boolean pendingHide;
    /**
     * Starts at id 1, the key of the "Fix to screen" entry in SCALE_MODES.
     */
    public int scaleMode = 1;

    /**
     * Keyed by the same id stored in each ScaleMode, so get(mode) returns the entry for a mode id;
     * id 2 is absent and yields null.
     */
    public static SparseArray<ScaleMode> SCALE_MODES = new SparseArray<>();

    static {
        SCALE_MODES.put(1,
            new ScaleMode(
                1,
                "Fix to screen",
                R.drawable.os,
                R.string.wu));
        SCALE_MODES.put(7,
            new ScaleMode(
                7,
                "Crop",
                R.drawable.om,
                R.string.ws));
        SCALE_MODES.put(3,
            new ScaleMode(
                3,
                "Stretch",
                R.drawable.oq,
                R.string.wx));
        SCALE_MODES.put(4,
            new ScaleMode(
                4,
                "16:9",
                R.drawable.oj,
                R.string.wp));
        SCALE_MODES.put(6,
            new ScaleMode(
                6,
                "18:9",
                R.drawable.ok,
                R.string.wq));
        SCALE_MODES.put(5,
            new ScaleMode(
                5,
                "4:3",
                R.drawable.ol,
                R.string.wr));
        SCALE_MODES.put(0,
            new ScaleMode(
                0,
                "Origin",
                R.drawable.or,
                R.string.ww));
    }

    /**
     * Wraps hideOverlay so the hide can be posted or removed as a Runnable.
     */
    public final Runnable hideTask = () -> hideOverlay();

    public static class ScaleMode {
        public String label;
        public int iconRes;
        public int titleRes;
        public int id;

        public ScaleMode(int id, String label, int res, int title) {
            this.id = id;
            this.label = label;
            iconRes = res;
            titleRes = title;
        }
    }

    public ScaleOverlayController(Context context, String videoPath) {
        super(context, videoPath);
    }

    /**
     * Inflates the overlay stub on the first call only, so rootView must be set first; later calls
     * return the cached view. The progress bar max is 100, so its values act as percentages.
     */
    public View getOverlayView() {
        if (overlayView == null) {
            ViewStub stub = rootView.findViewById(R.id.adu);
            stub.inflate();
            overlayView = rootView.findViewById(R.id.ft);
            overlayIcon = rootView.findViewById(R.id.r6);
            overlayProgress = rootView.findViewById(R.id.xq);
            overlayProgress.setMax(100);
            overlayTitle = rootView.findViewById(R.id.ac3);
            overlaySubtitle = rootView.findViewById(R.id.a8c);
        }
        return overlayView;
    }

    /**
     * Fades a visible overlay to transparent over 450 ms and hides it at the end; an overlay that
     * is absent or not visible is hidden at once. toastText is hidden on both paths and must not
     * be null.
     */
    public void hideOverlay() {
        if (overlayView != null
            && overlayView.getVisibility() == View.VISIBLE) {
            overlayView.animate()
                .alpha(0f)
                .setDuration(450)
                .setListener(new AnimatorListenerAdapter() {
                    @Override public void onAnimationEnd(Animator animation) {
                        if (overlayView != null) {
                            // Clears the listener because the view's property animator keeps it,
                            // and a later animate() would otherwise run this end action again.
                            overlayView.animate().setListener(null);
                            overlayView.setVisibility(View.GONE);
                            overlayView.setAlpha(1f);
                        }
                        toastText.setVisibility(View.GONE);
                    }
                }).start();
        } else {
            if (overlayView != null) overlayView.setVisibility(View.GONE);
            toastText.setVisibility(View.GONE);
        }
    }
}
