package com.galrifen.bpl.local.exo;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;

/**
 * The extractors factory of one ExoMediaSource: it makes the default extractors and keeps the
 * last set it made, which the player and the demuxer reach through ExoMediaSource.getExtractors.
 */
public final class ExtractorHolder implements ExtractorsFactory {
    public final DefaultExtractorsFactory defaults = new DefaultExtractorsFactory();
    public boolean constantBitrateSeeking;
    public ExoMediaSource mediaSource;
    public Extractor[] extractors;

    @Override
    public synchronized Extractor[] createExtractors() {
        defaults.setConstantBitrateSeekingEnabled(constantBitrateSeeking);
        extractors = defaults.createExtractors();
        for (Extractor extractor : extractors) {
            // The fork's factory handed its media source to the app's mp4 extractor.
            if (extractor instanceof Mp4Extractor) {
                ((Mp4Extractor) extractor).reporter = mediaSource;
            }
        }
        return extractors;
    }
}
