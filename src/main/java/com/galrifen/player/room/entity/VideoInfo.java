/*
 * Maps one row of the VideoInfo table to a plain Java object. Each private field is bound to a
 * snake_case column by @ColumnInfo, and Room reads and writes it through the matching getter and
 * setter. Several columns (is_encrypted, has_load, audio_path) arrived through later steps in
 * LocalDatabase, so rows from older installs carry the defaults those steps set. The class
 * implements Serializable, so a whole row can be written with Java serialization, and toString
 * puts all 23 fields into one string.
 */
package com.galrifen.player.room.entity;

import java.io.Serializable;

/**
 * The migrations in LocalDatabase name this table in their ALTER TABLE statements, so changing
 * tableName needs a migration as well.
 */
@androidx.room.Entity(tableName = "VideoInfo")
public class VideoInfo implements Serializable {

    /**
     * With autoGenerate on a primitive long, Room treats 0 as unset on insert and lets SQLite
     * assign the next id.
     */
    @androidx.room.ColumnInfo(name = "video_id") @androidx.room.PrimaryKey(autoGenerate = true) private long videoId;
    @androidx.room.ColumnInfo(name = "media_id") private long mediaId;
    @androidx.room.ColumnInfo(name = "duration_time") private long durationTime;
    @androidx.room.ColumnInfo(name = "path") private String path;
    @androidx.room.ColumnInfo(name = "last_time") private long lastTime;
    @androidx.room.ColumnInfo(name = "video_type") private String videoType;
    @androidx.room.ColumnInfo(name = "resolution")private String resolution;
    @androidx.room.ColumnInfo(name = "title") private String title;
    @androidx.room.ColumnInfo(name = "width") private int width;
    @androidx.room.ColumnInfo(name = "height") private int height;
    /**
     * The -1 initializer only applies to objects built in Java. A row read from the table takes
     * its stored rotation_degrees value.
     */
    @androidx.room.ColumnInfo(name = "rotation_degrees") private int rotationDegrees = -1;
    @androidx.room.ColumnInfo(name = "folder_name") private String videoFolderName;
    @androidx.room.ColumnInfo(name = "thumbnail_path") private String thumbnailPath;
    @androidx.room.ColumnInfo(name = "size") private long size;
    /**
     * The field and column names differ here and at folder_name. Renaming the Java field leaves
     * the table as it is, while changing name= needs a migration.
     */
    @androidx.room.ColumnInfo(name = "add_time") private long creatFileTime;
    @androidx.room.ColumnInfo(name = "encode_type") private String encodeType;
    @androidx.room.ColumnInfo(name = "mime_type") private String mimeType;
    @androidx.room.ColumnInfo(name = "is_media_video") private boolean isMediaVideo;
    @androidx.room.ColumnInfo(name = "external_sdcard") private boolean isExternalSD;
    @androidx.room.ColumnInfo(name = "is_new") private boolean isNew;
    /**
     * Added by the 1→2 step with DEFAULT 0, so older rows read false. has_load came the same way
     * in the 2→3 step.
     */
    @androidx.room.ColumnInfo(name = "is_encrypted") private boolean isEncrypted;
    @androidx.room.ColumnInfo(name = "has_load") private boolean hasLoad;
    /**
     * This column has no default, so callers of getAudioPath need to handle null for rows stored
     * before the 8→9 step.
     */
    @androidx.room.ColumnInfo(name = "audio_path") private String audioPath;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public long getCreatFileTime() {
        return creatFileTime;
    }

    public void setCreatFileTime(long creatFileTime) {
        this.creatFileTime = creatFileTime;
    }

    public long getDurationTime() {
        return durationTime;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public String getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(String encodeType) {
        this.encodeType = encodeType;
    }

    /**
     * The boolean setters drop the is prefix (setEncrypted, setNew, setMediaVideo, setExternalSD).
     * Room pairs them with the private fields by name, so these names must follow any field
     * rename.
     */
    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean encrypted) {
        isEncrypted = encrypted;
    }

    public boolean isExternalSD() {
        return isExternalSD;
    }

    public void setExternalSD(boolean externalSD) {
        isExternalSD = externalSD;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public boolean isMediaVideo() {
        return isMediaVideo;
    }

    public void setMediaVideo(boolean mediaVideo) {
        isMediaVideo = mediaVideo;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * There is no range check: any int, -1 included, is stored as given.
     */
    public void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoFolderName() {
        return videoFolderName;
    }

    public void setVideoFolderName(String videoFolderName) {
        this.videoFolderName = videoFolderName;
    }

    public long getVideoId() {
        return videoId;
    }

    /**
     * Setting a nonzero id before an insert makes Room use it as the primary key instead of
     * generating one.
     */
    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public boolean isHasLoad() {
        return hasLoad;
    }

    public void setHasLoad(boolean hasLoad) {
        this.hasLoad = hasLoad;
    }

    @Override
    public String toString() {
        // Each String field is wrapped in single quotes, and a null one prints as the word null
        // inside them, as in path='null'. Numbers and booleans print bare, as in width=1920 or
        // isNew=false.
        return "VideoInfo{" +
                "videoId=" + videoId +
                ", mediaId=" + mediaId +
                ", durationTime=" + durationTime +
                ", path='" + path + '\'' +
                ", lastTime=" + lastTime +
                ", videoType='" + videoType + '\'' +
                ", resolution='" + resolution + '\'' +
                ", title='" + title + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", rotationDegrees=" + rotationDegrees +
                ", videoFolderName='" + videoFolderName + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", size=" + size +
                ", creatFileTime=" + creatFileTime +
                ", encodeType='" + encodeType + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", isMediaVideo=" + isMediaVideo +
                ", isExternalSD=" + isExternalSD +
                ", isNew=" + isNew +
                ", isEncrypted=" + isEncrypted +
                ", hasLoad=" + hasLoad +
                ", audioPath='" + audioPath + '\'' +
                '}';
    }
}
