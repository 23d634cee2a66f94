/*
 * Describes one audio or video track for display. A track is built either from raw numbers through
 * createAudio and createVideo, or from an ExoPlayer Format through fromExoFormat. createAudio
 * names the codec profile and the channel layout, and createVideo names the codec profile. Both
 * then go through create, which fills the full constructor with -1 or null for every value it does
 * not take as a parameter. fromExoFormat copies fields from a Format and adds optional role, group
 * and index values from an ExoTrackInfo. The constructor copies its arguments into fields and
 * derives a WIDTHxHEIGHT resolution string.
 */
package com.galrifen.bpl.data;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ExoTrackInfo;
import com.google.android.exoplayer2.video.ColorInfo;

public class TrackFormat {
    public final int bitrate;
    public final int channelCount;
    public final String codecProfile;
    public final String codecs;
    /**
     * Null when the Format had no ColorInfo. It is always null on the createAudio and createVideo
     * paths, because create passes null.
     */
    public final HdrColorInfo hdrColorInfo;
    public final int height;
    public final int width;
    /**
     * The only non-final field. The constructor sets it (for example "1920x1080") or leaves it
     * null, and later code may overwrite it.
     */
    public String resolution;
    /**
     * Holds the channel-layout name from createAudio, such as "5.1". It is null for tracks from
     * createVideo and fromExoFormat.
     */
    public final String codecDescription;
    public final String drmType;
    public final int encoderDelay;
    public final float frameRate;
    public final String groupId;
    public final String label;
    public final String language;
    public final String mimeType;
    public final int profile;
    public final String roleName;
    public final int sampleRate;
    /**
     * Start time, duration and subsample offset are -1 on the factory paths. When a track is built
     * from a Format, start time and duration are C.TIME_UNSET instead.
     */
    public final long startTimeUs;
    public final long durationUs;
    public final long subsampleOffsetUs;
    /**
     * This is -1 when fromExoFormat gets no track info.
     */
    public final int trackIndex;

    /**
     * Takes every property by position, so callers must keep the argument order exactly. Swapping
     * two adjacent Strings or ints still compiles and silently stores values in the wrong fields.
     */
    public TrackFormat(String tag, String mimeType, String codecs, long durationUs, long subsampleOffsetUs, long startTimeUs, String label, String language, int bitrate, int width, int height, float frameRate, int profile, float pixelAspectRatio, HdrColorInfo hdrColorInfo, int channelCount, int sampleRate, int encoderDelay, String drmType, String roleName, String groupId, int trackIndex, String codecProfile, String codecDescription) {
        boolean hasPixelAspectRatio;
        this.mimeType = mimeType;
        this.codecs = codecs;
        this.durationUs = durationUs;
        this.subsampleOffsetUs = subsampleOffsetUs;
        this.startTimeUs = startTimeUs;
        this.label = label;
        this.language = language;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.profile = profile;
        hasPixelAspectRatio = pixelAspectRatio > -1f;
        this.hdrColorInfo = hdrColorInfo;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.encoderDelay = encoderDelay;
        this.drmType = drmType;
        this.roleName = roleName;
        this.groupId = groupId;
        this.trackIndex = trackIndex;
        this.codecProfile = codecProfile;
        // Both dimensions must be positive to get a string. For example, width 1280 and height 720
        // give "1280x720". The -1 sizes that createAudio passes, or any zero dimension, give null.
        this.resolution = width > 0 && height > 0 ? width + "x" + height : null;
        this.codecDescription = codecDescription;
    }

    /**
     * Builds an audio track. The label must be non-null, because isEmpty is called on it before
     * anything else.
     */
    public static TrackFormat createAudio(int trackIndex, String label, int sampleRate, int channelCount, int bitrate, String drmType, int profile, String language) {
        String codecProfile = "";
        // A profile name is derived only for the label "audio/mp4a-latm". Every other label keeps
        // codecProfile empty, whatever the profile number.
        if (!label.isEmpty() && "audio/mp4a-latm".equals(label)) {
            // The larger profile numbers are tested before the switch. For example, profile 29
            // gives "HE_PS", while profile 2 falls through to the switch and gives "LC".
            if (profile == 17) {
                codecProfile = "ERLC";
            } else if (profile == 20) {
                codecProfile = "ERScalable";
            } else if (profile == 23) {
                codecProfile = "LD";
            } else if (profile == 29) {
                codecProfile = "HE_PS";
            } else if (profile == 39) {
                codecProfile = "ELD";
            } else if (profile == 42) {
                codecProfile = "XHE";
            } else {
                // Values that are not listed, such as 0 or 7, match no case and leave codecProfile
                // empty.
                switch(profile) {
                    case 1:
                        codecProfile = "Main";
                        break;
                    case 2:
                        codecProfile = "LC";
                        break;
                    case 3:
                        codecProfile = "SSR";
                        break;
                    case 4:
                        codecProfile = "LTP";
                        break;
                    case 5:
                        codecProfile = "HE";
                        break;
                    case 6:
                        codecProfile = "Scalable";
                }
            }
        }
        // This channel-layout name is later stored as codecDescription. For example, 6 channels
        // give "5.1". Counts outside 1 to 8, including 0 or -1, leave it empty.
        String format = "";
        switch (channelCount) {
            case 1:
                format = "Mono";
                break;
            case 2:
                format = "Stereo";
                break;
            case 3:
                format = "3.0";
                break;
            case 4:
                format = "Surround";
                break;
            case 5:
                format = "5.0";
                break;
            case 6:
                format = "5.1";
                break;
            case 7:
                format = "7.0";
                break;
            case 8:
                format = "7.1";
        }
        // Passes -1 for width, height, frame rate and the numeric profile. The stored profile is
        // therefore -1, only the name in codecProfile survives, and resolution comes out null.
        return create(trackIndex, "audio", label, -1, -1, bitrate, -1.0F, codecProfile, language, -1, sampleRate, channelCount, format, drmType);
    }

    /**
     * Both factories go through here. type becomes mimeType, the index is also turned into the tag
     * string, and format becomes codecDescription. codecs, durations, offsets, encoder delay,
     * pixel aspect and HDR info are fixed at -1 or null. roleName and groupId are null here,
     * unlike fromExoFormat, which uses empty strings, so readers must handle both.
     */
    public static TrackFormat create(int trackIndex, String type, String label, int width, int height, int bitrate, float frameRate, String codecProfile, String language, int profile, int sampleRate, int channelCount, String format, String drmType) {
        return new TrackFormat(String.valueOf(trackIndex), type, null, -1L, -1L, -1L, label, language, bitrate, width, height, frameRate, profile, -1.0F, null, channelCount, sampleRate, -1, drmType, null, null, trackIndex, codecProfile, format);
    }

    /**
     * Returns null for a null format. trackInfo is optional and supplies only the role, group and
     * index values.
     */
    public static TrackFormat fromExoFormat(Format format, ExoTrackInfo trackInfo) {
        if (format == null) {
            return null;
        }
        String roleName, groupId;
        // Each value falls back to "" when trackInfo or its field is null, so roleName and groupId
        // are never null on this path.
        if (trackInfo != null) {
            String infoRoleName = trackInfo.a;
            roleName = infoRoleName == null ? "" : infoRoleName;
            String infoGroupId = trackInfo.b;
            groupId = infoGroupId != null ? infoGroupId : "";
        } else {
            roleName = "";
            groupId = "";
        }

        // Each local here feeds the constructor parameter at the same position, so reordering
        // these lines changes nothing. The order of the constructor call below is what decides
        // where each value is stored.
        String id = format.id;
        String mimeType = format.label;
        String codecs = format.containerMimeType;
        // Duration and start time are not read from the Format. Both are set to C.TIME_UNSET.
        long durationUs = C.TIME_UNSET;
        long subsampleOffsetUs = format.subsampleOffsetUs;
        long startTimeUs = C.TIME_UNSET;
        String label = format.sampleMimeType;
        String language = format.codecs;
        int bitrate = format.bitrate;
        int width = format.width;
        int height = format.height;
        float frameRate = format.frameRate;
        int profile = format.rotationDegrees;
        float pixelWidthHeightRatio = format.pixelWidthHeightRatio;
        ColorInfo colorInfo = format.colorInfo;
        HdrColorInfo hdrInfo;
        // An HdrColorInfo is built only when the Format carries ColorInfo. Both bit depths are
        // filled with Format.NO_VALUE rather than taken from the ColorInfo.
        if (colorInfo == null) {
            hdrInfo = null;
        } else {
            hdrInfo = new HdrColorInfo(colorInfo.colorSpace, colorInfo.colorRange, colorInfo.colorTransfer, colorInfo.hdrStaticInfo, Format.NO_VALUE, Format.NO_VALUE);
        }
        // codecProfile and codecDescription are left null, so profile and channel-layout names
        // exist only on factory-built tracks. The index falls back to -1 when there is no track
        // info.
        TrackFormat trackFormat = new TrackFormat(id, mimeType, codecs, durationUs, subsampleOffsetUs, startTimeUs, label, language, bitrate, width, height, frameRate, profile, pixelWidthHeightRatio, hdrInfo, format.channelCount, format.sampleRate, format.pcmEncoding, format.language, roleName, groupId, trackInfo != null ? trackInfo.c : -1, null, null);
        return trackFormat;
    }

    /**
     * Builds a video track in two steps. It first maps the MIME label to a codec index, then names
     * the numeric profile using that codec's table. The label must be non-null, because isEmpty
     * and the string switch would both throw on null.
     */
    public static TrackFormat createVideo(int trackIndex, String label, int width, int height, int bitrate, float frameRate, int profile, String language) {
        String codecProfile = "";
        if (!label.isEmpty()) {
            // Stays -1 for unlisted MIME types. That skips every case below and keeps codecProfile
            // empty.
            int codecIndex = -1;
            switch (label) {
                case "video/dolby-vision":
                    codecIndex = 0;
                    break;
                case "video/3gpp":
                    codecIndex = 1;
                    break;
                case "video/av01":
                    codecIndex = 2;
                    break;
                case "video/hevc":
                    codecIndex = 3;
                    break;
                case "video/mpeg2":
                    codecIndex = 4;
                    break;
                case "video/mp4v-es":
                    codecIndex = 5;
                    break;
                case "video/avc":
                    codecIndex = 6;
                    break;
                case "video/x-vnd.on2.vp8":
                    codecIndex = 7;
                    break;
                case "video/x-vnd.on2.vp9":
                    codecIndex = 8;
            }

            // Profiles are compared for exact equality, so a value that combines several listed
            // numbers, such as 3, matches nothing and gives an empty name. For example,
            // "video/hevc" with profile 2 becomes index 3 and gives "Main10".
            switch (codecIndex) {
                // Each case falls back to an explicit empty string when the profile matches none
                // of its values.
                case 0:
                        if (profile == 1) {
                            codecProfile = "DvavPer";
                        } else if (profile == 2) {
                            codecProfile = "DvavPen";
                        } else if (profile == 4) {
                            codecProfile = "DvheDer";
                        } else if (profile == 8) {
                            codecProfile = "DvheDen";
                        } else if (profile == 16) {
                            codecProfile = "DvheDtr";
                        } else if (profile == 32) {
                            codecProfile = "DvheStn";
                        } else if (profile == 64) {
                            codecProfile = "DvheDth";
                        } else if (profile == 128) {
                            codecProfile = "DvheDtb";
                        } else if (profile == 256) {
                            codecProfile = "DvheSt";
                        } else if (profile == 512) {
                            codecProfile = "DvavSe";
                        } else {
                            codecProfile = "";
                        }
                    break;
                case 1:
                        if (profile == 1) {
                            codecProfile = "Baseline";
                        } else if (profile == 2) {
                            codecProfile = "H320Coding";
                        } else if (profile == 4) {
                            codecProfile = "BackwardCompatible";
                        } else if (profile == 8) {
                            codecProfile = "ISWV2";
                        } else if (profile == 16) {
                            codecProfile = "ISWV3";
                        } else if (profile == 32) {
                            codecProfile = "HighCompression";
                        } else if (profile == 64) {
                            codecProfile = "Internet";
                        } else if (profile == 128) {
                            codecProfile = "Interlace";
                        } else if (profile == 256) {
                            codecProfile = "HighLatency";
                        } else {
                            codecProfile = "";
                        }
                    break;
                case 2:
                        if (profile == 1) {
                            codecProfile = "Main8";
                        } else if (profile == 2) {
                            codecProfile = "Main10";
                        } else if (profile == 4096) {
                            codecProfile = "Main10HDR10";
                        } else if (profile == 8192) {
                            codecProfile = "Main10HDR10Plus";
                        } else {
                            codecProfile = "";
                        }
                    break;
                case 3:
                    if (profile == 1) {
                        codecProfile = "Main";
                    } else if (profile == 2) {
                        codecProfile = "Main10";
                    } else if (profile == 4) {
                        codecProfile = "MainStill";
                    } else if (profile == 4096) {
                        codecProfile = "Main10HDR10";
                    } else if (profile == 8192) {
                        codecProfile = "Main10HDR10Plus";
                    } else {
                        codecProfile = "";
                    }
                    break;
                // Unlike the other codecs, these values run from 0 to 5 in order, so profile 0 is
                // a valid match only here.
                case 4:
                    if (profile == 0) {
                        codecProfile = "Simple";
                    } else if (profile == 1) {
                        codecProfile = "Main";
                    } else if (profile == 2) {
                        codecProfile = "422";
                    } else if (profile == 3) {
                        codecProfile = "SNR";
                    } else if (profile == 4) {
                        codecProfile = "Spatial";
                    } else if (profile == 5) {
                        codecProfile = "High";
                    } else {
                        codecProfile = "";
                    }
                    break;
                case 5:
                    if (profile == 1) {
                        codecProfile = "Simple";
                    } else if (profile == 2) {
                        codecProfile = "SimpleScalable";
                    } else if (profile == 4) {
                        codecProfile = "Core";
                    } else if (profile == 8) {
                        codecProfile = "Main";
                    } else if (profile == 16) {
                        codecProfile = "NBit";
                    } else if (profile == 32) {
                        codecProfile = "ScalableTexture";
                    } else if (profile == 64) {
                        codecProfile = "SimpleFace";
                    } else if (profile == 128) {
                        codecProfile = "SimpleFBA";
                    } else if (profile == 256) {
                        codecProfile = "BasicAnimated";
                    } else if (profile == 512) {
                        codecProfile = "Hybrid";
                    } else if (profile == 1024) {
                        codecProfile = "AdvancedRealTime";
                    } else if (profile == 2048) {
                        codecProfile = "CoreScalable";
                    } else if (profile == 4096) {
                        codecProfile = "AdvancedCoding";
                    } else if (profile == 8192) {
                        codecProfile = "AdvancedCore";
                    } else if (profile == 16384) {
                        codecProfile = "AdvancedScalable";
                    } else if (profile == 32768) {
                        codecProfile = "AdvancedSimple";
                    } else {
                        codecProfile = "";
                    }
                    break;
                case 6:
                        if (profile == 1) {
                            codecProfile = "Baseline";
                        } else if (profile == 2) {
                            codecProfile = "Main";
                        } else if (profile == 4) {
                            codecProfile = "Extended";
                        } else if (profile == 8) {
                            codecProfile = "High";
                        } else if (profile == 16) {
                            codecProfile = "High10";
                        } else if (profile == 32) {
                            codecProfile = "High422";
                        } else if (profile == 64) {
                            codecProfile = "High444";
                        } else if (profile == 65536) {
                            codecProfile = "ConstrainedBaseline";
                        } else if (profile == 524288) {
                            codecProfile = "ConstrainedHigh";
                        } else {
                            codecProfile = "";
                        }
                    break;
                case 7:
                    if (profile == 1) {
                        codecProfile = "Main";
                    } else {
                        codecProfile = "";
                    }
                    break;
                // For example, profile 4096 gives "2HDR", while profile 4 gives "2".
                case 8:
                        if (profile == 1) {
                            codecProfile = "0";
                        } else if (profile == 2) {
                            codecProfile = "1";
                        } else if (profile == 4) {
                            codecProfile = "2";
                        } else if (profile == 8) {
                            codecProfile = "3";
                        } else if (profile == 4096) {
                            codecProfile = "2HDR";
                        } else if (profile == 8192) {
                            codecProfile = "3HDR";
                        } else if (profile == 16384) {
                            codecProfile = "2HDR10Plus";
                        } else if (profile == 32768) {
                            codecProfile = "3HDR10Plus";
                        } else {
                            codecProfile = "";
                        }
            }
        }
        // Passes -1 for the numeric profile, sample rate and channel count, and null for the
        // layout name and DRM type. codecDescription and drmType are therefore null on video
        // tracks, while resolution comes from width and height.
        return create(trackIndex, "video", label, width, height, bitrate, frameRate, codecProfile, language, -1, -1, -1, null, null);
    }

}
