package com.google.android.exoplayer2;

/**
 * Fork-only track info that the fork's SimpleExoPlayer reports for the video track ({@code j()}) and a track type
 * ({@code i(type)}): {@code a} the role name, {@code b} the group id, {@code c} the track (decoder) id.
 */
public final class ExoTrackInfo {
    public final String a;
    public final String b;
    public final int c;

    public ExoTrackInfo(String roleName, String groupId, int id) {
        a = roleName;
        b = groupId;
        c = id;
    }
}
