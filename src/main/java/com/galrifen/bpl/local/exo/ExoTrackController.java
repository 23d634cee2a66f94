/*
 * Reads and changes ExoPlayer track selection for the audio and text renderers and reports it
 * through the TrackInfo methods. The renderer lookups pick the first renderer of the wanted type
 * that has track groups. The info methods list every format of that renderer as a MediaItem and
 * record the id of the format the player has selected. selectTrack and isTrackAvailable rebuild
 * the DefaultTrackSelector parameters for the text and audio renderer, clearing old overrides and
 * pinning the requested format id. Nothing is cached, so every answer is read from the player and
 * selector at call time.
 */
package com.galrifen.bpl.local.exo;

import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.MimeTypes;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.MediaItem;
import com.galrifen.bpl.local.TrackInfo;
import com.galrifen.bpl.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

public class ExoTrackController implements TrackInfo {

    public final SimpleExoPlayer player;
    public final DefaultTrackSelector trackSelector;

    public ExoTrackController(SimpleExoPlayer player, DefaultTrackSelector trackSelector) {
        this.player = player;
        this.trackSelector = trackSelector;
    }

    @Override
    public boolean isSeekable() {
        // Seekable here means only that a player and selector exist and tracks have been mapped;
        // the media itself is not examined.
        boolean seekable = true;
        if (player == null || trackSelector == null || trackSelector.getCurrentMappedTrackInfo() == null) {
            seekable = false;
        }
        return seekable;
    }

    /**
     * Returns true on every call, whatever the player's state.
     */
    @Override
    public boolean isPaused() {
        return true;
    }

    @Override
    public MediaGroup getMediaInfo() {
        MediaGroup audioGroup = getCurrentInfo();
        MediaGroup textGroup = getTextTrackInfo();
        // If only one group exists it is returned as is; the result is null only when both are
        // null.
        if (textGroup == null) {
            return audioGroup;
        } else if (audioGroup == null) {
            return textGroup;
        } else {
            // The audio group is returned with items and name taken from the text group, while its
            // subGroups and description keep the audio data.
            audioGroup.items = textGroup.items;
            audioGroup.name = textGroup.name;
            return audioGroup;
        }
    }

    /**
     * The result is the numeric id of the selected text format. It is -1 when there is no player,
     * no such selection or an empty id, and 0 when the id is not an integer; e.g. "3" gives 3 and
     * "en" gives 0.
     */
    @Override
    public int getTrackCount() {
        if (player == null) return -1;
        TrackSelectionArray groups = player.getCurrentTrackSelections();
        TrackSelection[] trackSelections = groups.getAll();
        for (int i = 0; i < groups.length; i++) {
            TrackSelection track = trackSelections[i];
            if (track != null) {
                Format format = ((ExoTrackSelection) track).getSelectedFormat();
                // Besides MimeTypes.isText, any sample type starting with application/ counts as
                // text here.
                if (MimeTypes.isText(format.sampleMimeType) || (format.sampleMimeType != null && format.sampleMimeType.startsWith("application/"))) {
                    String id = format.id;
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

    /**
     * Parses the id of the first selected audio format as getTrackCount does, but returns 0 rather
     * than -1 when no audio format is selected; e.g. "2" gives 2, an empty id gives -1.
     */
    @Override
    public int getSelectedIndex() {
        if (player == null) return -1;

        TrackSelectionArray groups = player.getCurrentTrackSelections();
        TrackSelection[] trackSelections = groups.getAll();
        for (int i = 0; i < groups.length; i++) {
            TrackSelection track = trackSelections[i];
            if (track != null) {
                Format format = ((ExoTrackSelection) track).getSelectedFormat();
                if (MimeTypes.isAudio(format.sampleMimeType)) {
                    String id = format.id;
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
        return 0;
    }

    /**
     * Works on the text renderer. It returns true without changes when trackId equals the selected
     * text id that getTextTrackInfo puts in name. Otherwise the first format whose id equals
     * trackId becomes the single override.
     */
    @Override
    public boolean selectTrack(String trackId) {
        if (TextUtils.isEmpty(trackId)) return false;

        if (trackSelector == null) return false;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) return false;
        MediaGroup textTracks = getTextTrackInfo();
        if (textTracks != null && trackId.equals(textTracks.name)) {
            // already selected
            return true;
        }
        int rendererIndex = findTextTrackIndex();
        if (rendererIndex == -1) return false;

        List<DefaultTrackSelector.SelectionOverride> overrides = new ArrayList<>();
        TrackGroupArray groups = trackInfo.getTrackGroups(rendererIndex);
        boolean hasVideoOrAudio = false;

        DefaultTrackSelector.SelectionOverride override = null;
        for (int groupIdx = 0; groupIdx < groups.length; groupIdx++) {
            TrackGroup group = groups.get(groupIdx);
            for (int trackCount = 0; trackCount < group.length; trackCount++) {
                Format format = group.getFormat(trackCount);
                // A value of 1 is C.SELECTION_FLAG_DEFAULT alone; only formats scanned up to the
                // match can set this flag.
                if (format.selectionFlags == 1) {
                    hasVideoOrAudio = true;
                }
                if (trackId.equals(format.id)) {
                    override = new DefaultTrackSelector.SelectionOverride(groupIdx, trackCount);
                    overrides.add(override);
                    break;
                }
            }
            if (override != null) {
                break;
            }
        }

        // Fallback for "00": with no id match and no default-flagged format seen, the first track
        // of the first group is pinned, provided a group exists.
        if ("00".equals(trackId) && overrides.isEmpty() && !hasVideoOrAudio) {
            if (groups.length >= 1) {
                override = new DefaultTrackSelector.SelectionOverride(0, 0);
                overrides.add(override);
            }
        }

        DefaultTrackSelector.ParametersBuilder parameters = this.trackSelector.buildUponParameters();
        // Old overrides on this renderer are cleared first so only the new choice applies; with no
        // match the selector makes its own choice.
        parameters.clearSelectionOverrides(rendererIndex);
        // "-1" disables the renderer
        parameters.setRendererDisabled(rendererIndex, "-1".equals(trackId));
        // The list holds at most one override, since the scan stops at the first match and the
        // fallback runs only on an empty list.
        if (!overrides.isEmpty()) {
            parameters.setSelectionOverride(rendererIndex, groups, overrides.get(0));
        }
        this.trackSelector.setParameters(parameters.build());
        return true;
    }

    /**
     * Lists every format of the audio renderer and stores the id of the playing audio format in
     * description. An item's selected flag means its support value is 4 (FORMAT_HANDLED); it does
     * not mean the item is playing.
     */
    @Override
    public MediaGroup getCurrentInfo() {
        if (player == null || trackSelector == null) return null;

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) return null;

        int rendererIndex = findAudioTrackIndex();
        if (rendererIndex == -1) return null;

        TrackSelectionArray groups = player.getCurrentTrackSelections();
        String selectedId = null;
        for (int i = 0; i < groups.length; i++) {
            TrackSelection track = groups.get(i);
            if (track != null) {
                Format format = ((ExoTrackSelection) track).getSelectedFormat();
                if (MimeTypes.isAudio(format.sampleMimeType)) {
                    selectedId = format.id;
                    break;
                }
            }
        }
        MediaGroup resultGroup = new MediaGroup();
        ArrayList<MediaItem> result = new ArrayList<>();
        TrackGroupArray groupArray = trackInfo.getTrackGroups(rendererIndex);
        for (int groupIdx = 0; groupIdx < groupArray.length; groupIdx++) {
            TrackGroup group = groupArray.get(groupIdx);
            for (int trackCount = 0; trackCount < group.length; trackCount++) {
                Format format = group.getFormat(trackCount);
                MediaItem setting = new MediaItem();
                // Fields are filled as: title the format id, url the sample MIME type, mimeType
                // the language, thumbnailUrl the label, and quality the display name of that
                // language.
                setting.title = format.id;
                setting.url = format.sampleMimeType;
                setting.mimeType = format.language;
                setting.thumbnailUrl = format.label;
                setting.quality = LanguageUtils.getDisplayName(setting.mimeType);
                boolean selected = trackInfo.getTrackSupport(rendererIndex, groupIdx, trackCount) == 4;
                setting.selected = selected;

                if (selectedId != null && selectedId.equals(format.id)) {
                    resultGroup.description = format.id;
                }
                result.add(setting);
            }
        }
        resultGroup.subGroups = result;
        return resultGroup;
    }

    /**
     * Returns the index of the first audio renderer with at least one track group, or -1.
     * trackSelector and player must be non-null, as neither is checked here.
     */
    public final int findAudioTrackIndex() {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) return -1;

        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                if (player.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Besides answering, this applies trackId to the audio renderer the way selectTrack does for
     * text. It returns true at once if trackId is the playing audio id, and false if a listed
     * format with that id is not handled. Otherwise it returns true after setting the parameters,
     * even when no format matched.
     */
    @Override
    public boolean isTrackAvailable(String trackId) {
        if (TextUtils.isEmpty(trackId)) return false;

        if (trackSelector == null) return false;
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) return false;
        MediaGroup currentTracks = getCurrentInfo();
        if (currentTracks != null && trackId.equals(currentTracks.description)) {
            // already selected
            return true;
        }
        if (currentTracks != null && currentTracks.subGroups != null) {
            for (MediaItem item : currentTracks.subGroups) {
                if (trackId.equals(item.title) && !item.selected) {
                    return false;
                }
            }
        }
        int rendererIndex = findAudioTrackIndex();
        if (rendererIndex == -1) return false;

        List<DefaultTrackSelector.SelectionOverride> overrides = new ArrayList<>();
        TrackGroupArray groups = trackInfo.getTrackGroups(rendererIndex);

        DefaultTrackSelector.SelectionOverride override = null;
        for (int groupIdx = 0; groupIdx < groups.length; groupIdx++) {
            TrackGroup group = groups.get(groupIdx);
            for (int trackCount = 0; trackCount < group.length; trackCount++) {
                Format format = group.getFormat(trackCount);
                if (trackId.equals(format.id)) {
                    override = new DefaultTrackSelector.SelectionOverride(groupIdx, trackCount);
                    overrides.add(override);
                    break;
                }
            }
            if (override != null) {
                break;
            }
        }

        DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
        parameters.clearSelectionOverrides(rendererIndex);
        parameters.setRendererDisabled(rendererIndex, "-1".equals(trackId));
        if (!overrides.isEmpty()) {
            parameters.setSelectionOverride(rendererIndex, groups, overrides.get(0));
        }
        trackSelector.setParameters(parameters.build());
        return true;
    }

    /**
     * Text counterpart of findAudioTrackIndex, with the same non-null precondition.
     */
    public final int findTextTrackIndex() {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) return -1;

        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                if (player.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Mirrors getCurrentInfo for the text renderer, but stores the playing id in name and the list
     * in items rather than description and subGroups. getMediaInfo and selectTrack read those two
     * fields.
     */
    public MediaGroup getTextTrackInfo() {
        if (player == null || trackSelector == null) return null;

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) return null;

        int rendererIndex = findTextTrackIndex();
        if (rendererIndex == -1) return null;

        TrackSelectionArray groups = player.getCurrentTrackSelections();
        String selectedId = null;
        for (int i = 0; i < groups.length; i++) {
            TrackSelection track = groups.get(i);
            if (track != null) {
                Format format = ((ExoTrackSelection) track).getSelectedFormat();
                // Uses the same text-or-application/ test as getTrackCount, so both agree on which
                // selected format is text.
                if (MimeTypes.isText(format.sampleMimeType) || (format.sampleMimeType != null && format.sampleMimeType.startsWith("application/"))) {
                    selectedId = format.id;
                    break;
                }
            }
        }
        MediaGroup resultGroup = new MediaGroup();
        ArrayList<MediaItem> result = new ArrayList<>();
        TrackGroupArray groupArray = trackInfo.getTrackGroups(rendererIndex);
        for (int groupIdx = 0; groupIdx < groupArray.length; groupIdx++) {
            TrackGroup group = groupArray.get(groupIdx);
            for (int trackCount = 0; trackCount < group.length; trackCount++) {
                Format format = group.getFormat(trackCount);
                MediaItem setting = new MediaItem();
                setting.title = format.id;
                setting.url = format.sampleMimeType;
                setting.mimeType = format.language;
                setting.thumbnailUrl = format.label;
                setting.quality = LanguageUtils.getDisplayName(setting.mimeType);
                boolean selected = trackInfo.getTrackSupport(rendererIndex, groupIdx, trackCount) == 4;
                setting.selected = selected;

                if (selectedId != null && selectedId.equals(format.id)) {
                    resultGroup.name = format.id;
                }
                result.add(setting);
            }
        }
        resultGroup.items = result;
        return resultGroup;
    }
}
