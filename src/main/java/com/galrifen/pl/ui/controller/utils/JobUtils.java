package com.galrifen.pl.ui.controller.utils;


import kotlinx.coroutines.Job;

public final class JobUtils {
    /**
     * One shared job for the whole process. Assigning a new one without calling cancelAll leaves
     * the old one running.
     */
    public static Job job;

    public interface SeekTarget {

        void seekTo(long position);

        long getCurrentPosition();

        void setPosition(long position);
    }

    public static float stepDuration = 500;

    /**
     * Calling this a second time does nothing, because the reference is cleared.
     */
    public static final void cancelAll() {
        Job current = job;
        if (current != null) {
            current.cancel(null);
        }
        job = null;
    }
}
