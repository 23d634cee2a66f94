/*
 * Drives on-screen subtitles for each default language of a ParsedSubtitle, with one text view,
 * one SubtitleRenderer thread and one SubtitleHandler per language, all keyed by the language
 * string. After subtitleTrack is assigned, buildTracks inflates the views and creates the
 * renderers and handlers; startTracks then starts or wakes the renderers, and stopTracks tears all
 * of it down. Text reaches the screen through onDisplay, which posts a message to the language's
 * handler. The handler shows the text, restyles it and, after the cue's duration, wakes that
 * language's renderer through its lock. A language is shown and woken only while langEnabled maps
 * it to true, and the customization plus alignTop decide size, colour, background, alignment and
 * vertical position.
 */
package com.galrifen.pl.ui.subtitle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetor.videoplaymd.R;
import com.galrifen.bpl.subtitle.Cue;
import com.galrifen.bpl.subtitle.ParsedSubtitle;
import com.galrifen.bpl.subtitle.Subtitle;
import com.galrifen.bpl.subtitle.SubtitleTrack;
import com.galrifen.pl.base.utils.StatusBarUtils;
import com.galrifen.pl.ui.FloatPlayer;
import com.galrifen.pl.ui.model.SubtitleCustomization;
import com.galrifen.pl.ui.ui.widget.SubTitleView;
import com.galrifen.skin.content.res.SkinResources;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class SubtitleController implements SubtitleProvider {
    /**
     * Parent of the per-language views; each holds a TextView with id yd tagged by its language,
     * and stopTracks empties it.
     */
    public LinearLayout container;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Per-language on/off switch consulted before showing text or waking a renderer; a language
     * absent from the map counts as off. buildTracks never fills it, the same map object is handed
     * to every SubtitleRenderer, and reset clears it while stopTracks leaves it.
     */
    public HashMap<String, Boolean> langEnabled = new HashMap<String, Boolean>();

    /**
     * Insertion-ordered, so start, stop and offset updates visit languages in the order
     * buildTracks found them.
     */
    public LinkedHashMap<String, SubtitleRenderer> trackThreads = new LinkedHashMap<String, SubtitleRenderer>();
    public LinkedHashMap<String, SubtitleHandler> trackHandlers = new LinkedHashMap<String, SubtitleHandler>();
    /**
     * Copied into a renderer only when startTracks first starts its thread; setStartPosition does
     * not change this field.
     */
    public long startPosition = 0;
    /**
     * When true, the text background is transparent and the R.id.avk view gets R.drawable.ir; when
     * false, that view's background is cleared.
     */
    public boolean alignTop = false;
    /**
     * Must be assigned before buildTracks, which does nothing while it is null; stopTracks resets
     * it to null.
     */
    public ParsedSubtitle subtitleTrack;
    public SubtitleProvider provider;
    public SubtitleCustomization customization;

    /**
     * Runs on the Looper of the thread that constructed it. It holds the controller weakly, so the
     * controller can be collected while delayed messages are still queued; those messages are then
     * ignored.
     */
    public static class SubtitleHandler extends Handler {
        public WeakReference<SubtitleController> owner;

        public SubtitleHandler(SubtitleController manager) {
            owner = new WeakReference<SubtitleController>(manager);
        }

        // 16 shows a cue's text, 17 wakes the track's renderer once the cue's duration has passed
        @Override
        public void handleMessage(Message msg) {
            SubtitleController manager = owner.get();
            if (manager == null) {
                return;
            }

            if (msg.what == 16) {
                if (manager.container != null) {
                    Bundle bundle = msg.getData();
                    String lang = bundle.getString("lang");
                    String text = bundle.getString("text");
                    long duration = bundle.getLong("dur");
                    // Messages for a language not mapped to true are dropped entirely, so no
                    // follow-up 17 is scheduled for them either.
                    if (!TextUtils.isEmpty(lang) && manager.langEnabled.containsKey(lang)
                            && manager.langEnabled.get(lang)) {
                        if (manager.container != null) {
                            View cv = manager.container.findViewWithTag(lang);
                            if (cv instanceof TextView) {
                                TextView tv = (TextView) cv;
                                // Backgrounds are rebuilt only while the floating player is not
                                // showing, using the same R.id.avk and R.drawable.iv rules as
                                // setAlignTop; R.drawable.iv must resolve to a GradientDrawable
                                // for the cast to succeed.
                                if (!FloatPlayer.isFloatShowing()) {
                                    View backView = manager.container.findViewById(R.id.avk);

                                    GradientDrawable bg2 = (GradientDrawable) SkinResources.getDrawable(manager.context,
                                            R.drawable.iv);

                                    Drawable backBg = null;
                                    if (manager.alignTop) {
                                        bg2.setColor(Color.TRANSPARENT);
                                        backBg = SkinResources.getDrawable(manager.context, R.drawable.ir);
                                    } else if (manager.customization != null) {
                                        bg2.setColor(manager.customization.getBackgroundColor());
                                    }

                                    backView.setBackground(backBg);
                                    tv.setBackground(bg2);
                                }
                                // Whitespace-only text hides the line with INVISIBLE, which keeps
                                // its space in the layout; null text falls to the else branch and
                                // leaves an empty, visible view.
                                if (text != null && text.trim().isEmpty()) {
                                    tv.setVisibility(View.INVISIBLE);
                                } else {
                                    tv.setText(text);
                                    tv.setVisibility(View.VISIBLE);
                                }
                                manager.applyStyle(tv);
                            }
                        }
                        // The wake is delayed by the cue's duration in milliseconds, so a cue sent
                        // with dur 3000 wakes its renderer three seconds after it is shown. Each
                        // shown message schedules one follow-up, and onDisplay removes it if a
                        // newer cue arrives first.
                        if (manager.trackHandlers != null && !manager.trackHandlers.isEmpty()) {
                            Handler handler = manager.trackHandlers.get(lang);
                            if (handler != null) {
                                Message mn = handler.obtainMessage(17);
                                Bundle bd = new Bundle();
                                bd.putString("lang", lang);
                                mn.setData(bd);
                                handler.sendMessageDelayed(mn, duration);
                            }
                        }
                    }
                }
            } else if (msg.what == 17) {
                // After stopTracks the renderer map is empty, so a 17 that still arrives changes
                // nothing.
                Bundle bundle = msg.getData();
                String lang = bundle.getString("lang");
                if (!TextUtils.isEmpty(lang) && manager.langEnabled.containsKey(lang) &&
                        manager.langEnabled.get(lang) && !TextUtils.isEmpty(lang)) {
                    if (manager.trackThreads != null) {
                        SubtitleRenderer subtitleRenderer = manager.trackThreads.get(lang);
                        if (subtitleRenderer != null) {
                            // notifyAll must run while holding the lock's monitor, and woken is
                            // written under the same lock, so any thread that later takes the lock
                            // sees it as true.
                            synchronized (subtitleRenderer.lock) {
                                subtitleRenderer.woken = true;
                                subtitleRenderer.lock.notifyAll();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only keeps the context, wrapped provider and container; no views, threads or handlers exist
     * until buildTracks runs.
     */
    public SubtitleController(Context aCx, SubtitleProvider aPr, LinearLayout aC, long startPosition) {
        context = aCx;
        provider = aPr;
        container = aC;
        inflater = LayoutInflater.from(aCx);
        this.startPosition = startPosition;
    }

    /**
     * Does everything stopTracks does and also forgets every language's on/off state, so languages
     * must be enabled again before anything shows.
     */
    public void reset() {
        stopTracks();
        if (langEnabled != null) {
            langEnabled.clear();
        }
    }

    /**
     * Restyles only the first yd TextView in the container, since findViewById returns a single
     * match. Views for other languages pick up the new value the next time a cue is shown for
     * them, because the handler reads alignTop each time.
     */
    public void setAlignTop(boolean alignTop) {
        this.alignTop = alignTop;
        if (container != null) {
            TextView tv = container.findViewById(R.id.yd);
            View backView = container.findViewById(R.id.avk);
            if (tv != null && backView != null) {
                GradientDrawable bg2 = (GradientDrawable) SkinResources.getDrawable(context, R.drawable.iv);
                Drawable backBg = null;
                if (alignTop) {
                    bg2.setColor(Color.TRANSPARENT);
                    backBg = SkinResources.getDrawable(context, R.drawable.ir);
                } else if (customization != null) {
                    bg2.setColor(customization.getBackgroundColor());
                }

                backView.setBackground(backBg);
                tv.setBackground(bg2);
            }
        }
    }

    /**
     * Does nothing while customization is null. With the floating player showing, only the text
     * size is scaled; otherwise size, colour, background, horizontal alignment, cutout margins
     * and, when allowed, the container's vertical position are all applied.
     */
    public final void applyStyle(TextView aTV) {
        boolean set;
        if (customization != null) {
            if (FloatPlayer.isFloatShowing()) {
                // For example, a container width of 540 with b.getScreenWidth returning 1080 gives 0.5 × 0.75 =
                // 0.375, so a size of 20 becomes 7.5sp. In this branch only the size changes.
                float scale = (1.0f * container.getWidth()
                        / com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(container.getContext())) * 0.75f;
                // A container that has not been laid out yet has width 0, which scales the text
                // size to 0.
                aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, customization.getTextSize() * scale);
            } else {
                aTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, customization.getTextSize());
                aTV.setTextColor(customization.getColor());
                GradientDrawable bg2 = (GradientDrawable) SkinResources.getDrawable(context, R.drawable.iv);
                // alignTop overrides the customization's background colour with transparent,
                // matching the handler and setAlignTop.
                bg2.setColor(alignTop ? Color.TRANSPARENT : customization.getBackgroundColor());
                aTV.setBackground(bg2);
                // Alignment, margins and position are applied only when the TextView's layout
                // params are FrameLayout ones; otherwise styling stops after the background.
                if (aTV.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    int gravity = Gravity.CENTER;
                    int aligment = customization.getAlignment();
                    // 0 maps to LEFT, 1 to CENTER and 2 to RIGHT; any other value keeps the CENTER
                    // default.
                    switch (aligment) {
                        case 0:
                            gravity = Gravity.LEFT;
                            break;
                        case 1:
                            gravity = Gravity.CENTER;
                            break;
                        case 2:
                            gravity = Gravity.RIGHT;
                            break;
                    }
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) aTV.getLayoutParams();
                    lp.gravity = gravity;

                    // Below API 28, with a non-Activity context, or while the decor view is not
                    // attached (getRootWindowInsets then returns null), no cutout is found and the
                    // margins are left unchanged.
                    WindowInsets windowInsets = null;
                    DisplayCutout displayCutout = null;
                    if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        windowInsets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && windowInsets != null) {
                        displayCutout = windowInsets.getDisplayCutout();
                    }
                    // Only the side the text is aligned to gets the cutout's safe inset: left
                    // alignment with a 90 px left inset gives leftMargin 90, and centred text
                    // takes no inset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && displayCutout != null && gravity == Gravity.LEFT) {
                        lp.leftMargin = displayCutout.getSafeInsetLeft();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && displayCutout != null && gravity == Gravity.RIGHT) {
                        lp.rightMargin = displayCutout.getSafeInsetRight();
                    }

                    aTV.setLayoutParams(lp);
                    aTV.setGravity(gravity);
                    if (container instanceof SubTitleView) {
                        ((SubTitleView) container).setLayoutAlignToTranslateX(gravity);
                    }
                    int pos = customization.getPosition();
                    // The vertical position is applied only when c.getBoolean returns false for the key
                    // sub_title_has_change_y; otherwise the container's layout params are left as
                    // they are.
                    if (!FloatPlayer.isFloatShowing() && container.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        set = com.google.android.material.internal.c.getBoolean("sub_title_has_change_y", false);
                        if (!set) {
                            set = com.google.android.material.internal.c.getBoolean("sub_title_should_reset_y", false);
                            if (set) {
                                container.setTranslationY(0);
                                com.google.android.material.internal.c.putBoolean("sub_title_should_reset_y", false);
                            }
                            FrameLayout.LayoutParams containerLp = (FrameLayout.LayoutParams) container.getLayoutParams();
                            // Position 0 pins the container to the top below the status bar, so a
                            // 72 px status bar plus a 30 px R.dimen.u2 offset gives topMargin 102.
                            // Position 1 centres it, and every other value, including negatives,
                            // sends it to the bottom.
                            if (pos == 0) {
                                containerLp.gravity = Gravity.TOP;
                                int statusBarH = StatusBarUtils.getStatusBarHeight(context);
                                int dimen = context.getResources().getDimensionPixelOffset(R.dimen.u2);
                                containerLp.topMargin = statusBarH + dimen;
                            } else if (pos == 1) {
                                containerLp.gravity = Gravity.CENTER;
                            } else {
                                containerLp.gravity = Gravity.BOTTOM;
                            }
                            container.setLayoutParams(containerLp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first yd TextView is restyled at once; the rest get the new customization when
     * their next cue is shown, since the handler calls applyStyle each time.
     */
    public void setCustomization(SubtitleCustomization aCustomization) {
        customization = aCustomization;
        if (container != null) {
            TextView tx = container.findViewById(R.id.yd);
            if (tx != null) {
                applyStyle(tx);
            }
        }
    }

    /**
     * Updates only the offset of renderers that already exist; the startPosition field, which
     * startTracks copies on a first start, keeps its constructor value.
     */
    public void setStartPosition(long aPos) {
        if (trackThreads != null && !trackThreads.isEmpty()) {
            Set<String> keySet = trackThreads.keySet();
            for (String lang : keySet) {
                SubtitleRenderer subtitleRenderer = trackThreads.get(lang);
                if (subtitleRenderer != null) {
                    subtitleRenderer.offset = aPos;
                }
            }
        }
    }

    /**
     * Removes queued text (16) and delayed wakes (17) from every language's handler, so nothing
     * posted earlier reaches the views or the renderers.
     */
    public final void cancelPendingMessages() {
        if (trackHandlers != null && !trackHandlers.isEmpty()) {
            Set<String> keySet = trackHandlers.keySet();
            for (String lang : keySet) {
                SubtitleHandler handler = trackHandlers.get(lang);
                if (handler != null) {
                    handler.removeMessages(16);
                    handler.removeMessages(17);
                }
            }
        }
    }

    /**
     * A thread cannot be started again once it has ended, so the renderers are discarded. A new
     * subtitleTrack and a new buildTracks call are needed before startTracks shows anything again.
     */
    public void stopTracks() {
        if (trackThreads != null && !trackThreads.isEmpty()) {
            Set<String> keySet = trackThreads.keySet();
            for (String lang : keySet) {
                SubtitleRenderer subtitleRenderer = trackThreads.get(lang);
                if (subtitleRenderer != null) {
                    // The flags are written before interrupt, so they are already set when a
                    // renderer blocked in a wait or sleep is broken out of it.
                    subtitleRenderer.running = false;
                    subtitleRenderer.state = 1;
                    subtitleRenderer.interrupt();
                }
            }
            trackThreads.clear();
        }
        // Must run before trackHandlers is cleared, because it only reaches handlers still in the
        // map; otherwise their queued messages would survive.
        cancelPendingMessages();

        if (trackHandlers != null) {
            trackHandlers.clear();
        }

        if (container != null) {
            container.removeAllViews();
        }
        subtitleTrack = null;
    }

    @Override
    public Subtitle getCC() {
        Subtitle s = provider != null ? provider.getCC() : null;
        return s;
    }

    @Override
    public long getCurrPosition() {
        long pos = provider != null ? provider.getCurrPosition() : 0;
        return pos;
    }

    @Override
    public long getDuration() {
        long dur = provider != null ? provider.getDuration() : 0;
        return dur;
    }

    /**
     * Needs context, subtitleTrack and container to be set, and needs non-empty styles and
     * cuesByStyle; otherwise it returns without changing anything. It starts nothing, so
     * startTracks must follow.
     */
    public void buildTracks() {
        if (context == null || subtitleTrack == null || container == null) {
            return;
        }
        List<SubtitleTrack> tracks = subtitleTrack.styles;
        if (tracks == null || tracks.isEmpty()) {
            return;
        }
        HashMap<String, List<Cue>> cuesMap = subtitleTrack.cuesByStyle;
        if (cuesMap == null || cuesMap.isEmpty()) {
            return;
        }

        for (int i = 0; i < tracks.size(); i++) {
            SubtitleTrack track = tracks.get(i);
            String lang = track.language;
            // Only default tracks that have a language are used, and their cues are looked up in
            // cuesByStyle by that language string; a track whose cue list is missing or empty gets
            // no view, renderer or handler.
            if (!TextUtils.isEmpty(lang) && track.isDefault) {
                List<Cue> cueList = cuesMap.get(lang);
                if (cueList != null && !cueList.isEmpty()) {
                    if (inflater == null) {
                        inflater = LayoutInflater.from(context);
                    }
                    // Inflating with a null root drops the layout root's layout_ attributes, and
                    // addView then supplies the container's default params. The text starts at
                    // 20sp until applyStyle changes it.
                    View view = inflater.inflate(R.layout.pv, null);
                    TextView tx = view.findViewById(R.id.yd);
                    tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    // Every inflated view shares the id yd, so this tag is how message 16 finds
                    // the right view again.
                    tx.setTag(lang);
                    container.addView(view);
                    SubtitleRenderer poster = new SubtitleRenderer(cueList, this, langEnabled, lang);
                    // A repeated language replaces the earlier entries in both maps.
                    trackThreads.put(lang, poster);
                    // The handler binds to the calling thread's Looper, so buildTracks needs a
                    // thread that has one; because its messages update views, that must be the UI
                    // thread.
                    SubtitleHandler handler = new SubtitleHandler(this);
                    trackHandlers.put(lang, handler);
                }
            }
        }
    }

    /**
     * Clears stale messages first, so a wake or text queued before this call cannot fire
     * afterwards.
     */
    public void startTracks() {
        cancelPendingMessages();

        if (trackThreads == null || trackThreads.isEmpty()) {
            return;
        }
        Set<String> keySet = trackThreads.keySet();
        for (String lang : keySet) {
            SubtitleRenderer subtitleRenderer = trackThreads.get(lang);
            if (subtitleRenderer != null) {
                // An ended thread is also not alive, so start throws IllegalThreadStateException;
                // the exception is caught and the offset assignment after it is skipped.
                if (!subtitleRenderer.isAlive()) {
                    try {
                        subtitleRenderer.start();
                        subtitleRenderer.offset = startPosition;
                    } catch (IllegalThreadStateException e) {
                        e.printStackTrace();
                    }
                }

                // Every renderer, new or already running, is marked running with state 0 and woken
                // under its lock, so one call both starts new threads and wakes existing ones.
                subtitleRenderer.running = true;
                subtitleRenderer.state = 0;
                synchronized (subtitleRenderer.lock) {
                    subtitleRenderer.woken = true;
                    subtitleRenderer.lock.notifyAll();
                }
            }
        }
    }

    @Override
    public boolean isInPlaybackState() {
        boolean ok = provider != null ? provider.isInPlaybackState() : false;
        return ok;
    }

    /**
     * Hands a cue to the language's handler so the view update happens on that handler's thread,
     * which lets this be called from any thread. Languages without a handler are ignored.
     */
    @Override
    public void onDisplay(String unique, long dur, String text) {
        if (trackHandlers == null || trackHandlers.isEmpty()) {
            return;
        }

        SubtitleHandler handler = trackHandlers.get(unique);
        if (handler == null) {
            return;
        }

        if (trackHandlers != null && !trackHandlers.isEmpty() && trackHandlers.containsKey(unique)) {
            SubtitleHandler subtitleHandler = trackHandlers.get(unique);
            if (subtitleHandler != null) {
                // Clearing both kinds first stops an older queued text from overwriting this cue
                // and an older delayed wake from firing during it.
                subtitleHandler.removeMessages(16);
                subtitleHandler.removeMessages(17);
            }
        }

        // For example, onDisplay with en, 3000 and Hi queues a 16; when it is handled, Hi appears
        // in the view tagged en and a 17 for en is scheduled 3000 ms later.
        Message msg = handler.obtainMessage();
        msg.what = 16;
        Bundle bundle = new Bundle();
        bundle.putString("lang", unique);
        bundle.putString("text", text);
        bundle.putLong("dur", dur);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
