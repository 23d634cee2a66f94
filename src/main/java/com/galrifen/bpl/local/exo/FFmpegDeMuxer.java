/*
 * Holds the state of one FFmpeg-based extractor shared between the init task thread and the caller
 * of release(): the extractor, an integer status, and a released flag guarded by lock. release()
 * clears the listener, sets released, wakes waiters, then moves the cache entry for the first URI
 * from ObjectCache's strong map to its soft-reference map. releaseExtractorAfterWait blocks until
 * released is set before freeing the extractor, while releaseExtractorNoWait frees it at once.
 * setStatus records a status and, for 2, 4 or 5, calls a() on the current source's Mp4Extractor
 * entries and on a LegacyMediaSource of the listening player.
 */
package com.galrifen.bpl.local.exo;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.extractor.ffmpeg.FFmpegExtractorInvoke;
import com.galrifen.bpl.common.FFmpegExtractorCheckpoint;
import com.galrifen.bpl.common.cache.ObjectCache;
import com.galrifen.bpl.common.ffmpeg.FFmpegMarker;
import com.galrifen.bpl.utils.MediaLog;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

public class FFmpegDeMuxer {
    public FFmpegMarker listener;
    public final Context context;
    public FFmpegExtractorInvoke extractor;
    /**
     * Set only by release() while holding lock, and rechecked under lock before waiting so the
     * notify is not missed.
     */
    public boolean released;
    /**
     * Written under this object's monitor in setStatus; 0 is written when the extractor is freed
     * after waiting.
     */
    public int status;
    /**
     * release() reads uris[0] as its cache key, so this must be set before release() is called.
     */
    public Uri[] uris;
    /**
     * Zero-length array used as the monitor for released and its wait/notify.
     */
    public final byte[] lock = new byte[0];

    public FFmpegDeMuxer(Context context, FFmpegMarker listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Matches by suffix against a fixed list of case variants, so "clip.Mov", or a URL with a
     * query string after the extension, returns false.
     */
    public boolean isMp4Url(String url) {
        if (url.endsWith("mp4")
                || url.endsWith("MP4")
                || url.endsWith("Mp4")
                || url.endsWith("3gp")
                || url.endsWith("3GP")
                || url.endsWith("3gpp")
                || url.endsWith("MOV")
                || url.endsWith("mov")) {
            return true;
        } else {
            return false;
        }
    }

    public void release() {
        // A repeated call returns here and leaves the cache untouched.
        if (released) {
            return;
        }

        MediaLog.debug("QT_DeMuxer", "release status=" + status);

        // Clearing the listener first stops later setStatus calls, including the status 0 written
        // after the wait, from calling back into the player.
        listener = null;
        synchronized (lock) {
            released = true;
            lock.notifyAll();
        }
        // Move the cached entry of this source from the strong cache to the soft cache
        ObjectCache cache = ObjectCache.SingletonHolder.instance;
        String key = uris[0].toString();
        Object value = cache.get(key);
        // With nothing cached under the key, no soft entry is added, but the strong entry is still
        // removed.
        if (value != null) {
            ObjectCache.referenceCache.put(key, new SoftReference<>(value));
        }
        ObjectCache.objects.remove(key);
    }

    public void releaseExtractorAfterWait() {
        // released is rechecked after every wakeup, so a spurious wakeup or an interrupt only
        // leads to another wait.
        while (!released) {
            synchronized (lock) {
                if (!released) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        setStatus(0);
        try {
            if (extractor != null) {
                // Freeing and nulling use this object's monitor, the same one setStatus writes
                // status under.
                synchronized (this) {
                    MediaLog.debug("QT_DeMuxer", "releaseExtractor begin");
                    extractor.g();
                    extractor = null;
                }
            }

            MediaLog.debug("QT_DeMuxer", "releaseExtractor end status=" + status);
        } catch (Exception e) {
            MediaLog.error("QT_DeMuxer", "releaseExtractor err=" + e.getMessage());
        }
    }

    /**
     * Frees the extractor the same way as releaseExtractorAfterWait, but without waiting and
     * without changing status.
     */
    public void releaseExtractorNoWait() {
        try {
            if (extractor != null) {
                synchronized (this) {
                    MediaLog.debug("QT_DeMuxer", "releaseExtractorWithoutWait begin");
                    extractor.g();
                    extractor = null;
                }
            }

            MediaLog.debug("QT_DeMuxer", "releaseExtractorWithoutWait end status=" + status);
        } catch (Exception e) {
            MediaLog.error("QT_DeMuxer", "releaseExtractor err=" + e.getMessage());
        }
    }

    public FFmpegExtractorCheckpoint getCheckpoint(Uri uri) {
        // A null or empty path gives no checkpoint at all.
        if(TextUtils.isEmpty(uri.getPath())) {
            return null;
        }

        // Defaults are enabled, target_duration 180000, and target_time 0 when nothing is cached.
        FFmpegExtractorCheckpoint cp = new FFmpegExtractorCheckpoint();
        cp.enable = true;
        cp.target_duration = 180000;

        // The key is the path's hashCode followed by "index", so a hash of 12345 gives
        // "12345index". A non-String value throws ClassCastException outside the try.
        String value = (String) ObjectCache.SingletonHolder.instance.get(uri.getPath().hashCode() + "index");
        if (value != null && value.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                long time = jsonObject.optLong("time", 0);
                // A positive time is divided by 1000, so 90500 becomes 90 by integer division;
                // zero or negative values pass through unchanged.
                if(time > 0) {
                    cp.target_time = time / 1000;
                } else {
                    cp.target_time = time;
                }
                cp.video_index = jsonObject.optInt("vIdx", 0);
                cp.audio_index = jsonObject.optInt("aIdx", 0);
                cp.subtitle_index = jsonObject.optInt("tIdx", 0);
                int audioTackId = jsonObject.optInt("atId", 0);
                int subTId = jsonObject.optInt("ttId", 0);
                // Stored track ids are one-based, with 0 meaning unset, so atId 3 becomes
                // audio_track 2 and 0 leaves the field at its default.
                if(audioTackId > 0) cp.audio_track = (audioTackId - 1);
                if(subTId > 0) cp.subtitle_track = (subTId - 1);
                return cp;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            cp.target_time = 0;
            return cp;
        }

        return null;
    }

    public void setStatus(int status) {
        synchronized (this) {
            this.status = status;
        }
        // The logged and compared status is reread after leaving the monitor.
        MediaLog.debug("QT_DeMuxer", "setDeMuxerStatus status=" + this.status);

        // The listener is copied to a local, so a release() that nulls the field during this call
        // does not affect the rest of it.
        FFmpegMarker listener = this.listener;
        if (listener != null) {
            int currentStatus = this.status;
            ExoMediaPlayer player = (ExoMediaPlayer) listener;
            MediaLog.debug("QT_ExoMediaPlayer", "ffmpegDeMuxerStatusChange state=" + currentStatus);
            if (currentStatus == 5 || currentStatus == 4 || currentStatus == 2) {
                ExoMediaSource source = player.currentSource;
                // A null source or a null extractor array skips this step, and only Mp4Extractor
                // entries get the call.
                com.google.android.exoplayer2.extractor.Extractor[] extractors = source != null ? source.getExtractors() : null;
                if (extractors != null) {
                    for (com.google.android.exoplayer2.extractor.Extractor entry : extractors) {
                        if (entry instanceof com.google.android.exoplayer2.extractor.mp4.Mp4Extractor) {
                            ((com.google.android.exoplayer2.extractor.mp4.Mp4Extractor) entry).a();
                        }
                    }
                }
                com.google.android.exoplayer2.source.MediaSource mediaSource = player.mediaSource;
                if (mediaSource instanceof LegacyMediaSource) {
                    ((LegacyMediaSource) mediaSource).a();
                }
            }
        }
    }
}
