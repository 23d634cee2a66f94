package com.galrifen.bpl.local.exo;

import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.t0;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.d;
import com.google.android.exoplayer2.trackselection.f;
import com.google.android.exoplayer2.trackselection.g;
import com.google.android.exoplayer2.util.o;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.MediaItem;
import com.galrifen.bpl.local.TrackInfo;
import com.galrifen.bpl.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts one player and its track selector to TrackInfo. Most queries return null, -1 or false,
 * rather than throwing, when either object or the selector's d is absent.
 */
public class ExoTrackController implements TrackInfo {

    public final t0 player;
    public final DefaultTrackSelector trackSelector;

    public ExoTrackController(t0 player, DefaultTrackSelector trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;
    }

    @Override
    public boolean isSeekable() {
        boolean seekable = true;
        // Seekability here depends only on the player, the selector and the selector's d being
        // present, not on the media.
        if (player == null || trackSelector == null || trackSelector.d == null) {
            seekable = false;
        }
        return seekable;
    }

    @Override
    public boolean isPaused() {
        return true;
    }

    @Override
    public MediaGroup getMediaInfo() {
        MediaGroup audioGroup = getCurrentInfo();
        MediaGroup textGroup = getTextTrackInfo();
        if (textGroup == null) {
            return audioGroup;
        } else if (audioGroup == null) {
            return textGroup;
        } else {
            // When both groups exist, the audio group object is reused. Its items and name come
            // from the text group, while subGroups and description stay from audio, so one object
            // carries both lists.
            audioGroup.items = textGroup.items;
            audioGroup.name = textGroup.name;
            return audioGroup;
        }
    }

    @Override
    public int getTrackCount() {
        // The result is the parsed id of the first non-null selection whose format passes the mime
        // check. An empty or null id gives -1, a non-numeric id gives 0, and no match gives -1.
        if (player == null) return -1;
        g groups = player.h();
        f[] trackSelections = groups.b;
        for (int i = 0; i < groups.a; i++) {
            f track = trackSelections[i];
            if (track != null) {
                Format format = track.getSelectedFormat();
                if (o.g(format.m) || "application".equals(o.d(format.m))) {
                    String id = format.b;
                    if (id == null || id.length() == 0) {
                        return -1;
                    } else {
                        try {
                            return Integer.parseInt(id);
                        } catch (NumberFormatException e) {
                            return 0;
                        }
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public int getSelectedIndex() {
        if (player == null) return -1;

        g groups = player.h();
        f[] trackSelections = groups.b;
        for (int i = 0; i < groups.a; i++) {
            f track = trackSelections[i];
            if (track != null) {
                Format format = track.getSelectedFormat();
                if (o.f(format.m)) {
                    String id = format.b;
                    if (id == null || id.length() == 0) {
                        return -1;
                    } else {
                        try {
                            return Integer.parseInt(id);
                        } catch (NumberFormatException e) {
                            return 0;
                        }
                    }
                }
            }
        }
        // Same parsing rules as getTrackCount, except that no match returns 0 here, not -1.
        return 0;
    }

    @Override
    public boolean selectTrack(String trackId) {
        if (TextUtils.isEmpty(trackId)) return false;

        if (trackSelector == null) return false;
        d.a trackInfo = trackSelector.d;
        if (trackInfo == null) return false;
        MediaGroup textTracks = getTextTrackInfo();
        // getTextTrackInfo sets name only for the format whose id matches the current text
        // selection, so equality means trackId is already selected.
        if (textTracks != null && trackId.equals(textTracks.name)) {
            // already selected
            return true;
        }
        int rendererIndex = findTextTrackIndex();
        if (rendererIndex == -1) return false;

        List<DefaultTrackSelector.SelectionOverride> overrides = new ArrayList<>();
        TrackGroupArray groups = trackInfo.c[rendererIndex];
        boolean hasVideoOrAudio = false;

        DefaultTrackSelector.SelectionOverride override = null;
        // Only the first format whose id equals trackId is used. The inner break and the check
        // after it stop both loops.
        for (int groupIdx = 0; groupIdx < groups.a; groupIdx++) {
            TrackGroup group = groups.b[groupIdx];
            for (int trackCount = 0; trackCount < group.a_10; trackCount++) {
                Format format = group.b[trackCount];
                if (format.d == 1) {
                    hasVideoOrAudio = true;
                }
                if (trackId.equals(format.b)) {
                    override = new DefaultTrackSelector.SelectionOverride(groupIdx, trackCount);
                    overrides.add(override);
                    break;
                }
            }
            if (override != null) {
                break;
            }
        }

        // Fallback for "00": if no id matched and no scanned format had d == 1, the first track of
        // the first group is forced. For example, two groups and no match select (0, 0). Formats
        // after an id match are never scanned, so they cannot set the flag.
        if ("00".equals(trackId) && overrides.isEmpty() && !hasVideoOrAudio) {
            if (groups.a >= 1) {
                override = new DefaultTrackSelector.SelectionOverride(0, 0);
                overrides.add(override);
            }
        }

        // Parameters start from the selector's current ones and are committed in one call to l. If
        // nothing matched, they are still committed and true is still returned.
        DefaultTrackSelector.d parameters = this.trackSelector.c();
        parameters.c(rendererIndex);
        // "-1" disables the renderer
        parameters.e(rendererIndex, "-1".equals(trackId));
        if (!overrides.isEmpty()) {
            parameters.f(rendererIndex, groups, overrides.get(0));
        }
        this.trackSelector.l(parameters.b());
        return true;
    }

    @Override
    public MediaGroup getCurrentInfo() {
        if (player == null || trackSelector == null) return null;

        d.a trackInfo = trackSelector.d;
        if (trackInfo == null) return null;

        int rendererIndex = findAudioTrackIndex();
        if (rendererIndex == -1) return null;

        g groups = player.h();
        String selectedId = null;
        for (int i = 0; i < groups.a; i++) {
            f track = groups.b[i];
            if (track != null) {
                Format format = track.getSelectedFormat();
                if (o.f(format.m)) {
                    selectedId = format.b;
                    break;
                }
            }
        }
        MediaGroup resultGroup = new MediaGroup();
        ArrayList<MediaItem> result = new ArrayList<>();
        TrackGroupArray groupArray = trackInfo.c[rendererIndex];
        for (int groupIdx = 0; groupIdx < groupArray.a; groupIdx++) {
            TrackGroup group = groupArray.b[groupIdx];
            for (int trackCount = 0; trackCount < group.a_10; trackCount++) {
                Format format = group.b[trackCount];
                MediaItem setting = new MediaItem();
                setting.title = format.b;
                setting.url = format.m;
                setting.mimeType = format.E;
                setting.thumbnailUrl = format.F;
                setting.quality = LanguageUtils.getDisplayName(setting.mimeType);
                boolean selected = trackInfo.a(rendererIndex, groupIdx, trackCount) == 4;
                setting.selected = selected;

                // description stays null if no selected format passed the mime check. If several
                // formats share the selected id, the last one scanned sets it.
                if (selectedId != null && selectedId.equals(format.b)) {
                    resultGroup.description = format.b;
                }
                result.add(setting);
            }
        }
        resultGroup.subGroups = result;
        return resultGroup;
    }

    public final int findAudioTrackIndex() {
        d.a trackInfo = trackSelector.d;
        if (trackInfo == null) return -1;

        for (int i = 0; i < trackInfo.a; i++) {
            TrackGroupArray trackGroups = trackInfo.c[i];
            if (trackGroups.a != 0) {
                player.z();
                // Callers must null-check player and trackSelector first, because this method does
                // not. Index i is used both into trackInfo.c and into player.c_3.c_3, so both
                // arrays must share renderer order. Only renderers with at least one track group
                // count, and the first audio one wins.
                if (player.c_3.c_3[i].getTrackType() == C.TRACK_TYPE_AUDIO) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public boolean isTrackAvailable(String trackId) {
        if (TextUtils.isEmpty(trackId)) return false;

        if (trackSelector == null) return false;
        d.a trackInfo = trackSelector.d;
        if (trackInfo == null) return false;
        MediaGroup currentTracks = getCurrentInfo();
        // An id equal to the selected audio id returns true without changes.
        if (currentTracks != null && trackId.equals(currentTracks.description)) {
            // already selected
            return true;
        }
        if (currentTracks != null && currentTracks.subGroups != null) {
            for (MediaItem item : currentTracks.subGroups) {
                // An id listed but not selected returns false. Any other id, including one that
                // matches no track, falls through and commits a new audio selection.
                if (trackId.equals(item.title) && !item.selected) {
                    return false;
                }
            }
        }
        int rendererIndex = findAudioTrackIndex();
        if (rendererIndex == -1) return false;

        List<DefaultTrackSelector.SelectionOverride> overrides = new ArrayList<>();
        TrackGroupArray groups = trackInfo.c[rendererIndex];

        DefaultTrackSelector.SelectionOverride override = null;
        for (int groupIdx = 0; groupIdx < groups.a; groupIdx++) {
            TrackGroup group = groups.b[groupIdx];
            for (int trackCount = 0; trackCount < group.a_10; trackCount++) {
                Format format = group.b[trackCount];
                if (trackId.equals(format.b)) {
                    override = new DefaultTrackSelector.SelectionOverride(groupIdx, trackCount);
                    overrides.add(override);
                    break;
                }
            }
            if (override != null) {
                break;
            }
        }

        // Same commit sequence as selectTrack, applied to the audio renderer.
        DefaultTrackSelector.d parameters = trackSelector.c();
        parameters.c(rendererIndex);
        parameters.e(rendererIndex, "-1".equals(trackId));
        if (!overrides.isEmpty()) {
            parameters.f(rendererIndex, groups, overrides.get(0));
        }
        trackSelector.l(parameters.b());
        return true;
    }

    public final int findTextTrackIndex() {
        d.a trackInfo = trackSelector.d;
        if (trackInfo == null) return -1;

        for (int i = 0; i < trackInfo.a; i++) {
            TrackGroupArray trackGroups = trackInfo.c[i];
            if (trackGroups.a != 0) {
                player.z();
                // Same scan as findAudioTrackIndex, but for the first text renderer. The same
                // shared renderer order and caller null checks apply.
                if (player.c_3.c_3[i].getTrackType() == C.TRACK_TYPE_TEXT) {
                    return i;
                }
            }
        }
        return -1;
    }

    public MediaGroup getTextTrackInfo() {
        if (player == null || trackSelector == null) return null;

        d.a trackInfo = trackSelector.d;
        if (trackInfo == null) return null;

        int rendererIndex = findTextTrackIndex();
        if (rendererIndex == -1) return null;

        g groups = player.h();
        String selectedId = null;
        for (int i = 0; i < groups.a; i++) {
            f track = groups.b[i];
            if (track != null) {
                Format format = track.getSelectedFormat();
                if (o.g(format.m) || "application".equals(o.d(format.m))) {
                    selectedId = format.b;
                    break;
                }
            }
        }
        MediaGroup resultGroup = new MediaGroup();
        ArrayList<MediaItem> result = new ArrayList<>();
        TrackGroupArray groupArray = trackInfo.c[rendererIndex];
        for (int groupIdx = 0; groupIdx < groupArray.a; groupIdx++) {
            TrackGroup group = groupArray.b[groupIdx];
            for (int trackCount = 0; trackCount < group.a_10; trackCount++) {
                Format format = group.b[trackCount];
                MediaItem setting = new MediaItem();
                setting.title = format.b;
                setting.url = format.m;
                setting.mimeType = format.E;
                setting.thumbnailUrl = format.F;
                setting.quality = LanguageUtils.getDisplayName(setting.mimeType);
                boolean selected = trackInfo.a(rendererIndex, groupIdx, trackCount) == 4;
                setting.selected = selected;

                // Same rule as in getCurrentInfo, but the matching id goes into name.
                if (selectedId != null && selectedId.equals(format.b)) {
                    resultGroup.name = format.b;
                }
                result.add(setting);
            }
        }
        resultGroup.items = result;
        return resultGroup;
    }
}
