/*
 * Mutable holder for an album: its int id and name, a cover string, the owning artist's id and
 * name, and its AudioInfo list. Setters store values as given, with no checks or copying, so
 * getAudioList returns the very list that was set.
 */
package com.galrifen.player.music.data.entity;

import java.util.List;

public final class AlbumInfo {
    private int artistId;
    private String artistName;
    /**
     * Stays null until setAudioList is called, just as the int fields read 0 and the other strings
     * null until set.
     */
    private List<AudioInfo> audioList;
    private String cover;
    private int id;
    private String name;

    public final int getArtistId() {
        return this.artistId;
    }

    public final String getArtistName() {
        return this.artistName;
    }

    public final List<AudioInfo> getAudioList() {
        return this.audioList;
    }

    public final String getCover() {
        return this.cover;
    }

    public final int getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setArtistId(int artistId) {
        this.artistId = artistId;
    }

    public final void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public final void setAudioList(List<AudioInfo> audioList) {
        this.audioList = audioList;
    }

    public final void setCover(String cover) {
        this.cover = cover;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
