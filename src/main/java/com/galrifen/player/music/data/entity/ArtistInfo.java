/*
 * Mutable holder for an artist's int id, name and AudioInfo list. Setters store references as
 * passed, without checks, and fields read 0 or null until set.
 */
package com.galrifen.player.music.data.entity;

import java.util.List;

public final class ArtistInfo {
    private List<AudioInfo> audioList;
    private int id;
    private String name;

    public final List<AudioInfo> getAudioList() {
        return this.audioList;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setAudioList(List<AudioInfo> audioList) {
        this.audioList = audioList;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
