/*
 * Runs on its own thread and steps through the cue list in order, showing one cue at a time
 * through the provider. For each cue it shifts the start by offset and takes the end from the next
 * cue's start, or from the media duration for the last cue. It then compares that span with the
 * provider's current position to skip the cue, rewind the index, or display the text for the
 * remaining time. After each display it blocks on lock until another thread sets woken and
 * notifies. While state is 1 it also waits on lock before each step.
 */
package com.galrifen.pl.ui.subtitle;

import com.galrifen.bpl.subtitle.Cue;

import java.util.HashMap;
import java.util.List;

public class SubtitleRenderer extends Thread {
    public List<Cue> subtitles;
    public int index;
    public SubtitleProvider listener;
    public boolean running;
    /**
     * Both waits in run use this array as the monitor, so other threads must synchronize on it to
     * change woken or state and to notify.
     */
    public final Byte[] lock = new Byte[0];
    /**
     * Set under lock by whoever notifies lock, so a wake that comes before the wait is not lost.
     */
    public boolean woken;
    public int state;
    /**
     * Added to each cue's start by adjustedStart; for example, startTime 5000 with offset -1000 is
     * treated as 4000.
     */
    public long offset;
    public HashMap<String, Boolean> enabledMap;
    public String key;

    public SubtitleRenderer(List<Cue> subtitles, SubtitleProvider listener, HashMap<String, Boolean> enabledMap, String key) {
        this.subtitles = subtitles;
        this.listener = listener;
        this.running = true;
        this.enabledMap = enabledMap;
        this.key = key;
    }

    /**
     * A null cue counts as starting at 0, whatever the offset.
     */
    public final long adjustedStart(Cue cue) {
        if (cue == null) {
            return 0;
        }
        return cue.startTime + offset;
    }

    @Override
    public void run() {
        super.run();

        // With no cues the thread ends at once and leaves running true.
        if (this.subtitles == null || this.subtitles.isEmpty()) {
            return;
        }

        while (this.running) {
            synchronized (lock) {
                if (!running) {
                    return;
                }
                // wait while paused
                if (state == 1) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Cleared at the start of every step so the wait after the next display blocks
                // until a new wake arrives.
                woken = false;
            }
            if (this.index >= this.subtitles.size() || listener == null) {
                this.running = false;
                return;
            }

            // Clamps a negative index set from outside to the first cue.
            index = Math.max(index, 0);
            Cue cue = null;
            try {
                cue = this.subtitles.get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cue == null) {
                this.running = false;
                return;
            }
            // From here on, index points at the following cue, so it serves as both the next-cue
            // position and the start point of a rewind.
            ++this.index;
            long start = adjustedStart(cue);
            long duration = -1;
            int nextIndex = this.index;
            if (nextIndex > 0 && nextIndex < this.subtitles.size()) {
                Cue nextCue = this.subtitles.get(nextIndex);
                if (nextCue != null) {
                    // If the next cue's shifted start is 0 or less, the current cue is skipped
                    // without display and the loop goes on from the next one.
                    if (adjustedStart(nextCue) <= 0) {
                        continue;
                    }
                    duration = adjustedStart(nextCue) - start;
                }
            }
            // Only the last cue, or one followed by a null entry, lasts until the provider's total
            // duration.
            if (duration == -1) {
                duration = listener.getDuration() - start;
            }
            // For example, a cue at 4000 followed by one at 7000 gets duration 3000 and end 7000.
            long end = start + duration;
            long currentTime = listener.getCurrPosition();
            // The cue is already over, and index has already moved past it.
            if (currentTime >= end) {
                continue;
            }
            // Walks index back until a cue's shifted start is at or before the current position,
            // or index reaches 0. For example, with starts 1000, 4000, 7000, 9000, showing cue 2
            // at position 2000 steps index from 3 down to 0, so the next pass tries the cue at
            // 1000.
            if (start > currentTime) {
                //rewind
                while (true) {
                    if (index <= 0) {
                        break;
                    }
                    cue = null;
                    try {
                        cue = this.subtitles.get(index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (cue != null && adjustedStart(cue) <= currentTime) {
                        break;
                    }
                    --index;
                }
                continue;
            }
            if (index == 0) {
                continue;
            }

            // A missing or false entry for key stops the thread for good, not just for this cue.
            if (!enabledMap.containsKey(key) || !enabledMap.get(key)) {
                this.running = false;
                return;
            }

            // When playback is already inside the cue, only the rest is shown; for example, start
            // 4000, end 7000 and position 5000 give 2000.
            if (start < currentTime && currentTime < end) {
                duration = end - currentTime;
            }
            if (!running || listener == null) {
                this.running = false;
                return;
            }

            // Duration is in the same units as the cue times and the provider's positions.
            listener.onDisplay(key, duration, cue.text);
            // There is no timeout here, so the thread stays blocked until something sets woken and
            // calls notify on lock.
            synchronized (lock) {
                try {
                    while (!woken) {
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
