package com.google.android.exoplayer2.extractor.mp4;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.GaplessInfoHolder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * The fork's per-box entry points into AtomParsers (parseTrak, parseStbl), which 2.14.2 keeps
 * private behind parseTraks.
 */
final class AtomParsersCompat {

    /** parseTrak: the track of one trak box, or null when its type isn't handled. */
    @Nullable
    public static Track parseTrak(Atom.ContainerAtom trak, Atom.LeafAtom mvhd, long duration, @Nullable DrmInitData drmInitData,
                          boolean ignoreEditLists, boolean isQuickTime) throws ParserException {
        Atom.ContainerAtom moov = new Atom.ContainerAtom(Atom.TYPE_moov, trak.endPosition);
        moov.add(mvhd);
        moov.add(trak);
        Track[] parsed = new Track[1];
        // Returning null from the function stops parseTraks before it reads the sample table.
        AtomParsers.parseTraks(moov, new GaplessInfoHolder(), duration, drmInitData, ignoreEditLists, isQuickTime, track -> {
            parsed[0] = track;
            return null;
        });
        return parsed[0];
    }

    /** parseStbl: the whole sample table of a track. */
    public static Mp4SampleTable parseStbl(Track track, Atom.ContainerAtom stbl, GaplessInfoHolder gaplessInfoHolder, @Nullable SeekState seekState)
            throws ParserException {
        TrackSampleTable table;
        try {
            Method parseStbl = AtomParsers.class.getDeclaredMethod("parseStbl", Track.class, Atom.ContainerAtom.class,
                    GaplessInfoHolder.class);
            parseStbl.setAccessible(true);
            table = (TrackSampleTable) parseStbl.invoke(null, track, stbl, gaplessInfoHolder);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof ParserException) {
                throw (ParserException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return new Mp4SampleTable(table.track, table.offsets, table.sizes, table.maximumSize, table.timestampsUs, table.flags,
                table.durationUs);
    }

    /** The sample table from the seek point on (seekState.f of the track type); the reload task adds the rest later. */
    public static Mp4SampleTable parseStblFromSeekPoint(Track track, Atom.ContainerAtom stbl, GaplessInfoHolder gaplessInfoHolder, SeekState seekState)
            throws ParserException {
        Mp4SampleTable table = parseStbl(track, stbl, gaplessInfoHolder, seekState);
        int from = seekState.f(track.type);
        if (from <= 0 || from >= table.b) {
            return table;
        }
        return new Mp4SampleTable(track, Arrays.copyOfRange(table.c, from, table.b), Arrays.copyOfRange(table.d, from, table.b),
                table.e, Arrays.copyOfRange(table.f, from, table.b), Arrays.copyOfRange(table.g, from, table.b), table.h);
    }
}
