/*
 * Audio or video item that is both a Room row in the AudioInfoBean table, keyed by the string id,
 * and a Parcelable for passing between Android components. Fields marked @Ignore, such as
 * position, from, referer and the playback flags, are not stored by Room but are still written to
 * and read from a Parcel. equals and hashCode look only at id and path, so two beans with
 * different metadata but the same id and path count as the same item in sets and maps.
 */
package com.galrifen.au.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "AudioInfoBean")
public class AudioInfoBean implements Parcelable {

    /**
     * Room requires a non-null primary key; the no-arg constructor starts it as an empty string
     * until a caller sets a real id.
     */
    @NonNull
    @PrimaryKey
    private String id;

    @ColumnInfo(name = "audio_mediaId")
    private long mediaId;

    /**
     * 文件大小
     */
    @ColumnInfo(name = "size")
    private long size;

    /**
     * 时长
     */
    @ColumnInfo(name = "duration")
    private long duration;

    /**
     * 专辑名称
     */
    @ColumnInfo(name = "album")
    private String album;

    /**
     * 歌手
     */
    @ColumnInfo(name = "artist")
    private String artist;

    /**
     * 文件路径
     */
    @ColumnInfo(name = "path")
    private String path;

    /**
     * 创建时间
     */
    @ColumnInfo(name = "date_add")
    private long dateAdd;

    /**
     * 修改时间
     */
    @ColumnInfo(name = "date_modify")
    private long dateModify;

    /**
     * 标题名
     */
    @ColumnInfo(name = "title")
    private String title;

    /**
     * 封面
     */
    @Deprecated
    @ColumnInfo(name = "cover")
    private String cover;

    @ColumnInfo(name = "is_video")
    private boolean isVideo;

    /**
     * Not a column; it survives a Parcel round trip but is 0 on any bean Room loads.
     */
    @Ignore
    private int position;

    @ColumnInfo(name = "audio_order")
    private long audioOrder;

    /**
     * Field initializers run before either constructor, so this empty string is replaced by "1_"
     * in the no-arg constructor and by the parcelled value in the Parcel constructor.
     */
    @Ignore
    private String from = "";

    @Ignore
    private String referer;

    @Ignore
    private boolean isResetPlay;

    /**
     * Defaults to true; only a parcelled value or the setter can make it false.
     */
    @Ignore
    private boolean isPauseOrDetach = true;

    @Ignore
    private int playedTime;

    /**
     * Starts every string column except from as empty rather than null, which equals and hashCode
     * depend on because they call methods on id and path directly.
     */
    public AudioInfoBean() {
        this.id = "";
        this.album = "";
        this.artist = "";
        this.path = "";
        this.title = "";
        this.cover = "";
        this.from = "1_";
        this.isPauseOrDetach = true;
    }

    /**
     * Only id and path decide equality; size, title, position and the flags are ignored, and a
     * subclass never equals a plain bean because the classes must match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AudioInfoBean bean = (AudioInfoBean) o;

        return id.equals(bean.id) &&
                path.equals(bean.path);
    }

    /**
     * Uses the same two fields as equals so equal beans hash alike; for example, id "a" and path
     * "b" give 31 * 97 + 98 = 3105.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + path.hashCode();
        return result;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so a field added to one method
     * must be added at the same position in the other or every later value is read shifted.
     */
    public AudioInfoBean(Parcel in) {
        // This early assignment is overwritten when the flag's own byte is read below.
        this.isPauseOrDetach = true;
        id = in.readString();
        size = in.readLong();
        duration = in.readLong();
        album = in.readString();
        artist = in.readString();
        path = in.readString();
        dateAdd = in.readLong();
        dateModify = in.readLong();
        title = in.readString();
        cover = in.readString();
        position = in.readInt();
        audioOrder = in.readLong();
        from = in.readString();
        referer = in.readString();
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        isResetPlay = in.readByte() != 0;
        isPauseOrDetach = in.readByte() != 0;
        isVideo = in.readByte() != 0;
        // mediaId is declared near the top of the class but sits near the end of the parcel
        // layout, matching its place in writeToParcel.
        mediaId = in.readLong();
        playedTime = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up a public static field named CREATOR to rebuild Parcelable objects, so this
     * field must keep its name and modifiers.
     */
    public static final Creator<AudioInfoBean> CREATOR = new Creator<AudioInfoBean>() {
        @Override
        public AudioInfoBean createFromParcel(Parcel in) {
            return new AudioInfoBean(in);
        }

        @Override
        public AudioInfoBean[] newArray(int size) {
            return new AudioInfoBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDateAdd() { return dateAdd; }

    public void setDateAdd(long dateAdd) { this.dateAdd = dateAdd; }

    public long getDateModify() { return dateModify; }

    public void setDateModify(long dateModify) { this.dateModify = dateModify; }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Deprecated
    public String getCover() {
        return cover;
    }

    @Deprecated
    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getAudioOrder() {
        return audioOrder;
    }

    public void setAudioOrder(long audioOrder) {
        this.audioOrder = audioOrder;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public boolean isResetPlay() {
        return isResetPlay;
    }

    public void setResetPlay(boolean resetPlay) {
        isResetPlay = resetPlay;
    }

    public boolean isPauseOrDetach() {
        return isPauseOrDetach;
    }

    public void setPauseOrDetach(boolean pauseOrDetach) {
        isPauseOrDetach = pauseOrDetach;
    }

    public int getPlayedTime() {
        return playedTime;
    }

    public void setPlayedTime(int playedTime) {
        this.playedTime = playedTime;
    }

    /**
     * The write order here defines the parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(path);
        dest.writeLong(dateAdd);
        dest.writeLong(dateModify);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeInt(position);
        dest.writeLong(audioOrder);
        dest.writeString(from);
        dest.writeString(referer);
        dest.writeByte((byte) (isResetPlay? 1 : 0));
        dest.writeByte((byte) (isPauseOrDetach? 1 : 0));
        dest.writeByte((byte) (isVideo? 1 : 0));
        dest.writeLong(mediaId);
        dest.writeInt(playedTime);
    }

    /**
     * Prints only path, from and referer; id and the metadata fields are left out.
     */
    @Override
    public String toString() {
        return "AudioInfoBean{" +
                "path='" + path + '\'' +
                ", from='" + from + '\'' +
                ", referer='" + referer + '\'' +
                '}';
    }
}
