/*
 * Runs the danmaku frame loop on its own thread. Each pass advances the shared DanmakuClock by
 * real elapsed time, drops items that have scrolled past the view, and places at most one new item
 * from the DanmakuMonitor pool into free text rows. Rows are tracked in slots, keyed by row index
 * and guarded by this object's lock, and the resulting list replaces the items of the view, which
 * must be a DanmakuRenderState because every frame casts it. Pausing works through the paused
 * flag, which is also the wait monitor; DanmakuRenderer.resume clears it and notifies. lineHeight
 * and lineGap must be set before running, because row counts divide by their sum.
 */
package com.galrifen.bpl.danmaku.controller;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.google.android.material.internal.c;
import com.galrifen.bpl.danmaku.model.DanmakuItem;
import com.galrifen.bpl.danmaku.model.TextMeasurer;
import com.galrifen.bpl.danmaku.utils.DanmakuClock;
import com.galrifen.bpl.danmaku.utils.DanmakuIdPool;
import com.galrifen.bpl.danmaku.utils.DanmakuMonitor;
import com.galrifen.bpl.danmaku.view.DanmakuRenderState;
import com.galrifen.bpl.danmaku.view.RenderTarget;
import com.galrifen.pl.danmaku.DanmakuController;
import com.galrifen.pl.danmaku.DanmakuTipsTask;
import com.galrifen.pl.danmaku.TipsListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class DanmakuDrawTask implements Runnable {
    /**
     * The loop waits on this same object, so a resumer must set it false and notify under its
     * lock, as DanmakuRenderer.resume does.
     */
    volatile public AtomicBoolean paused;
    /**
     * Maps a row index to the item occupying it; a tall item is stored under every row it spans.
     */
    public SparseArray<DanmakuItem> slots;
    public RenderTarget view;
    public DanmakuMonitor pool;
    public DanmakuListener tipsListener;
    /**
     * Vertical gap in pixels between rows; added to lineHeight to give the row pitch.
     */
    public int lineGap;
    /**
     * Pixel height of one text row, set from a measured sample by DanmakuRenderer.setTextHeight.
     */
    public int lineHeight;
    public String vertexShader;
    public String fragmentShader;

    /**
     * Number of rows searched for placement; with 0 no item is ever placed and each polled due
     * item returns to the pool.
     */
    public int slotCount;
    /**
     * True at start keeps the clock's time instead of resetting it to 0; set mid-run, it makes the
     * next frame be skipped.
     */
    public boolean timeReset;
    /**
     * Starts true so DanmakuRenderer.isRunning reports false until run begins; setting it true
     * ends the loop after the current pass.
     */
    public boolean stopped;

    public DanmakuDrawTask(DanmakuMonitor pool, RenderTarget view, String vertexShader, String fragmentShader) {
        this.slots = new SparseArray<>();
        this.pool = pool;
        this.view = view;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.stopped = true;
        this.paused = new AtomicBoolean(false);
    }

    @Override
    public void run() {
        // Rows from any earlier run are cleared so placement starts from empty rows.
        synchronized (this) {
            slots.clear();
        }
        this.stopped = false;
        if (!timeReset)
            DanmakuClock.getInstance().reset(0);
        long lastTime = SystemClock.elapsedRealtime();
        while (!this.stopped) {

            synchronized (paused) {
                if (paused.get()) {
                    try {
                        // If the wait is interrupted, paused stays true and the next pass waits
                        // again.
                        paused.wait();
                        paused.set(false);
                    } catch (InterruptedException e) {
                    }
                    // Restarting the frame timer after waking keeps the paused span from being
                    // added to the clock.
                    lastTime = SystemClock.elapsedRealtime();
                }
            }
            long nowTime = SystemClock.elapsedRealtime();
            long passTime = nowTime - lastTime;
            /**
             * Makes sure that the frame rate is by 60 frames per second
             */
            if (passTime < 16) {
                // E.g. 10 ms since the last frame sleeps 6 ms; passTime is measured again so the
                // clock advances by the real elapsed time, not a fixed 16.
                SystemClock.sleep(16 - passTime);
                nowTime = SystemClock.elapsedRealtime();
                passTime = nowTime - lastTime;
            }
            lastTime = nowTime;

            /**
             * After a time recalibration this frame is skipped
             */
            if (timeReset) {
                // lastTime has already moved forward, so the skipped interval is never added to
                // the clock.
                timeReset = false;
                long time = DanmakuClock.getInstance().currentTime;
                continue;
            }
            DanmakuClock clock = DanmakuClock.getInstance();
            synchronized (clock) {
                // Clock updates are locked on the shared clock instance.
                clock.currentTime += passTime;
            }

            long time = DanmakuClock.getInstance().currentTime;
            List<DanmakuItem> keepList = null;
            // The shown list is read and a new list is built from it each frame rather than edited
            // in place.
            List<DanmakuItem> drawList = ((DanmakuRenderState) view).items;
            if (drawList != null && drawList.size() > 0) {
                keepList = new ArrayList<>();
                for (int i = 0; i < drawList.size(); i++) {
                    boolean remove = false;
                    DanmakuItem item = drawList.get(i);
                    // An item whose offset exceeds its margin plus the view width has scrolled
                    // off; it is left out of the kept list, its non-negative id goes back to
                    // DanmakuIdPool.freeIds and its id becomes -1.
                    if (item.translateX > item.margin + item.viewWidth) {
                        int idx = item.id;
                        Set<Integer> freeIds = DanmakuIdPool.freeIds;
                        synchronized (DanmakuIdPool.class) {
                            if (idx > -1) DanmakuIdPool.freeIds.add(idx);
                        }
                        item.id = -1;
                        remove = true;
                    }
                    if (!remove) keepList.add(item);
                }
            }
            // With nothing shown the pool is always read; otherwise, e.g. 140 kept items and 8
            // rows give 148, so the pool is read, while 145 and 8 give 153 and no new item is
            // taken this frame.
            if (keepList == null || keepList.size() + slotCount < 150) {
                List<TextMeasurer> ignored = new ArrayList<>();
                TextMeasurer item = pool.poll();
                while (item != null) {
                    // An item is due when it is flagged shown or the clock lies within its
                    // startTime to endTime window, both ends inclusive.
                    boolean ignore = !(item.shown || item.startTime <= DanmakuClock.getInstance().currentTime
                            && DanmakuClock.getInstance().currentTime <= item.endTime);
                    if (ignore) {
                        // A not-due item is dropped only when it is past its end time and not
                        // flagged ignored; every other not-due item is kept for a later frame.
                        boolean canClean = !item.ignored && DanmakuClock.getInstance().currentTime > item.endTime;
                        if (!canClean) {
                            ignored.add(item);
                        }
                        item = pool.poll();
                        continue;
                    }
                    int rowIndex = -1;
                    synchronized (this) {
                        DanmakuRenderState state = (DanmakuRenderState) view;
                        item.measure(state.width, state.height, 1.0f / (state.density - 0.6f));

                        // Ratio of the view width to the new item's width, used in the reuse test
                        // below.
                        float p3 = ((DanmakuRenderState) view).width / item.getWidth();
                        int hlCount = 1;
                        LinkedList<Integer> found = new LinkedList<>();
                        int maxSize = item.getHeight();
                        int slotSize = lineHeight + lineGap;
                        // Rows needed is the height divided by the row pitch, rounded up, at least
                        // 1: height 50 with pitch 35 needs 2 rows, height 30 needs 1.
                        if (maxSize > slotSize) {
                            int mod = maxSize / slotSize;
                            hlCount = mod + (maxSize % slotSize != 0 ? 1 : 0);
                        }
                        // Rows are scanned from the top for hlCount adjacent free or reusable
                        // rows, and the first complete run wins.
                        for (int i = 0; i < slotCount; i++) {
                            DanmakuItem slot = slots.get(i);
                            // A taken row is reusable only when its occupant's offset exceeds its
                            // margin plus 100 times its width, and the new item is no wider, or
                            // the width difference scaled by the smaller of p3 and the occupant's
                            // remaining-distance ratio is no more than the distance the occupant
                            // has covered past its margin.
                            boolean reusable = slot != null && ((slot.translateX > slot.margin + (slot.width * 100)
                                    && (item.getWidth() <= slot.width || (Math.min((((DanmakuRenderState) view).width - slot.translateX + slot.margin) / slot.width, p3) * (item.getWidth() - slot.width)) <= (slot.translateX - slot.margin))));
                            if (slot == null || reusable) {
                                // A run must be contiguous; a hit that is not next to the last one
                                // starts a new run.
                                if (found.size() == 0 || found.getLast() + 1 == i) {
                                    found.add(i);
                                } else {
                                    found.clear();
                                    found.add(i);
                                }
                                if (found.size() == hlCount) {
                                    break;
                                }
                            }
                        }
                        // Only a full run yields a row; otherwise rowIndex stays -1.
                        if (found.size() == hlCount) rowIndex = found.get(0);
                    }
                    // No free row yet: return the item to the pool for a later frame
                    if (rowIndex == -1) {
                        ignored.add(item);
                        // Breaking leaves the rest of the pool unpolled until the next frame.
                        break;
                    }
                    // A fresh DanmakuItem is built from the measured data and stored under the
                    // first row of the run.
                    DanmakuItem binward = new DanmakuItem(item.getData());
                    synchronized (this) {
                        slots.put(rowIndex, binward);
                    }

                    // The item is also stored under each extra row it covers, using the same
                    // rounded-up division, so later searches see those rows as taken.
                    int maxSize = binward.height;
                    int slotSize = lineHeight + lineGap;
                    if (maxSize > slotSize) {
                        int mod = maxSize / slotSize;
                        mod += (maxSize % slotSize != 0 ? 1 : 0);
                        for (int i = 1; i < mod; i++) {
                            int index = rowIndex + i;
                            synchronized (this) {
                                slots.put(index, binward);
                            }
                        }
                    }
                    // E.g. row 2 with lineHeight 20 and lineGap 15 gives translateY 70.
                    binward.translateY = rowIndex * lineHeight + (rowIndex * lineGap);
                    binward.viewWidth = ((DanmakuRenderState) view).width;
                    binward.viewHeight = ((DanmakuRenderState) view).height;
                    binward.width = item.getWidth();
                    binward.vertexShader = vertexShader;
                    binward.fragmentShader = fragmentShader;
                    if (keepList == null) keepList = new ArrayList<>();
                    keepList.add(binward);
                    // At most one item is placed per frame.
                    break;
                }
                if (ignored.size() > 0) {
                    int s = ignored.size();
                    // Items that are not yet due or found no free row go back to the pool for
                    // later frames.
                    pool.release(ignored);
                }
            }

            /**
             *  Nothing is handed to the view while paused or stopped
             */

            if (keepList != null && !paused.get() && !stopped) {
                ((DanmakuRenderState) view).items = keepList;
                // The tips check runs only while a listener is set, and the listener is cast to
                // TipsListener to reach the controller that hosts the player.
                if (tipsListener != null) {
                    boolean shouldShow = true;
                    int count = keepList.size();
                    TipsListener listener = (TipsListener) tipsListener;
                    // Offer the danmaku tips once enough danmaku are on screen
                    if (count >= 5) {
                        int tipsNum;
                        if (TextUtils.isEmpty("danmaku_tips_num")) {
                            tipsNum = 0;
                        } else {
                            tipsNum = c.playerPrefs.getInt("danmaku_tips_num", 0);
                        }
                        boolean empty = TextUtils.isEmpty("danmaku_close_tips");
                        String closeDialog = "";
                        String closeTips = empty ? "" : c.playerPrefs.getString("danmaku_close_tips", "");
                        if (!TextUtils.isEmpty("danmaku_close_dialog")) {
                            closeDialog = c.playerPrefs.getString("danmaku_close_dialog", "");
                        }
                        // Tips are posted only while the stored count is below 3 and neither close
                        // value is set; the value passed on afterwards is that count plus one,
                        // with negatives treated as 0.
                        if (tipsNum < 3 && TextUtils.isEmpty(closeTips) && TextUtils.isEmpty(closeDialog)) {
                            DanmakuController controller = listener.presenter.host;
                            if (controller != null) {
                                DanmakuController layer = controller;
                                FrameLayout container = layer.player;
                                if (container != null) {
                                    // Posting to the player container runs the tips task on the UI
                                    // thread.
                                    container.post(new DanmakuTipsTask(layer));
                                }
                                if (tipsNum < 0) {
                                    tipsNum = 0;
                                }
                                c.Y0("danmaku_tips_num", tipsNum + 1);
                            }
                        }
                    } else {
                        shouldShow = false;
                    }
                    keepList.size();
                    // The listener is dropped after the first frame with 5 or more items, so the
                    // check happens once; below 5 it stays for later frames.
                    if (shouldShow) {
                        tipsListener = null;
                    }
                }
            }
        }
    }

}
