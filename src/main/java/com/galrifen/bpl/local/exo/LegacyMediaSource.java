/*
 * Wraps a ProgressiveMediaSource built from a URI and delegates media item, periods and timeline
 * to it as its only child. The last period created and the last timeline reported are kept in
 * fields so isSeekable and d can inspect them once the player has prepared the source. The
 * extractors factory is kept as well, because d reaches the individual extractors through it when
 * it is an ExtractorHolder.
 */
package com.galrifen.bpl.local.exo;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;
import com.google.android.exoplayer2.upstream.TransferListener;


@Deprecated
public final class LegacyMediaSource extends com.google.android.exoplayer2.source.CompositeMediaSource<Void> {

    public final ProgressiveMediaSource childSource;
    public final com.google.android.exoplayer2.extractor.ExtractorsFactory extractorsFactory;
    public MediaPeriod mediaPeriod;
    public Timeline timeline;

    public LegacyMediaSource(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory,
                             com.google.android.exoplayer2.extractor.ExtractorsFactory extractorsFactory,
                             LoadErrorHandlingPolicy loadErrorHandlingPolicy, String customCacheKey,
                             int continueLoadingCheckIntervalBytes, Object tag, MediaSourceEventListener listener) {
        this.extractorsFactory = extractorsFactory;
        // The child is built from a MediaItem made from the URI alone, with the given error policy
        // and byte interval between loading checks.
        childSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .setLoadErrorHandlingPolicy(loadErrorHandlingPolicy).setContinueLoadingCheckIntervalBytes(continueLoadingCheckIntervalBytes)
                .createMediaSource(MediaItem.fromUri(uri));
    }

    @Override
    public MediaItem getMediaItem() {
        return childSource.getMediaItem();
    }

    /**
     * Woke whatever waited on the period's loader lock. ExoPlayer 2.14.2 keeps the period's loader
     * private, so there is nothing to wake here.
     */
    public void a() {
    }

    /**
     * The mp4 extractor's own string for seekPoint, reached through the factory's extractors. The
     * mkv seek points are not read: ExoPlayer 2.14.2 keeps the period's seek map private.
     */
    public String d(long seekPoint) {
        // Returns null until a period exists, when the factory is not an ExtractorHolder, or when
        // it holds no Mp4Extractor; otherwise the first Mp4Extractor found gives the answer.
        if (mediaPeriod != null && extractorsFactory instanceof ExtractorHolder) {
            com.google.android.exoplayer2.extractor.Extractor[] extractors = ((ExtractorHolder) extractorsFactory).extractors;
            if (extractors != null) {
                for (com.google.android.exoplayer2.extractor.Extractor extractor : extractors) {
                    if (extractor instanceof com.google.android.exoplayer2.extractor.mp4.Mp4Extractor) {
                        return ((com.google.android.exoplayer2.extractor.mp4.Mp4Extractor) extractor).e(seekPoint);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        childSource.releasePeriod(mediaPeriod);
    }

    /**
     * 1 when the seek map says seekable, as the child reports it through its timeline; 0 before
     * the child has reported one.
     */
    public int isSeekable() {
        if (timeline != null && !timeline.isEmpty()) {
            // Only the first window is read, into a new Window on each call, so a seekable window
            // gives 1 and a non-seekable one 0.
            return timeline.getWindow(0, new Timeline.Window()).isSeekable ? 1 : 0;
        }
        return 0;
    }

    @Override
    public MediaPeriod createPeriod(MediaSource.MediaPeriodId id,
                                                    com.google.android.exoplayer2.upstream.Allocator allocator,
                                                    long startPositionUs) {
        // Each call replaces the stored period, and releasePeriod leaves this field set.
        mediaPeriod = childSource.createPeriod(id, allocator, startPositionUs);
        return mediaPeriod;
    }

    @Override
    protected void prepareSourceInternal(@Nullable TransferListener mediaTransferListener) {
        // The child is prepared with a null Void id; its timeline updates then arrive in
        // onChildSourceInfoRefreshed.
        super.prepareSourceInternal(mediaTransferListener);
        prepareChildSource(null, childSource);
    }

    @Override
    protected void onChildSourceInfoRefreshed(@Nullable Void id, MediaSource mediaSource, Timeline timeline) {
        // Stored before being passed on unchanged, so isSeekable sees the same timeline the player
        // receives.
        this.timeline = timeline;
        refreshSourceInfo(timeline);
    }
}
