/*
 * Room entity for the AudioHistoryInfo table, holding one row per file path with an audio id, a
 * play count and a start time. The unique index on path makes inserting a second row with the same
 * path a conflict, which the calling DAO's conflict strategy must handle. newHistoryId is marked
 * @Ignore, so it lives only on the Java object and is never written to or read from the table.
 */
package com.galrifen.au.player.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "AudioHistoryInfo",
        indices = @Index(value = "path", unique = true))
public final class AudioHistoryInfo {
    /**
     * With autoGenerate, a row inserted while id is still 0 receives a fresh key from the database
     * rather than being stored with id 0.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long id;

    @ColumnInfo(name = "audio_id")
    private long audioId;

    @ColumnInfo(name = "path")
    private String path;

    @ColumnInfo(name = "play_count")
    private long playCount;

    @ColumnInfo(name = "start_time")
    private long startTime;

    /**
     * Not a column, so it is empty again on any instance Room loads from the table.
     */
    @Ignore
    private String newHistoryId;

    public final long getAudioId() {
        return this.audioId;
    }

    public final long getId() {
        return this.id;
    }

    public final String getNewHistoryId() {
        return this.newHistoryId;
    }

    public final String getPath() {
        return this.path;
    }

    public final long getPlayCount() {
        return this.playCount;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setNewHistoryId(String newHistoryId) {
        this.newHistoryId = newHistoryId;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setPlayCount(long playCount) {
        this.playCount = playCount;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
