/*
 * Room entity, one row per video, holding playback and subtitle settings such as position,
 * duration, decoder, subtitle style and offset, video mode and site info. SiteInfo is stored
 * through SiteInfoConverter. Two objects count as equal when their ids match, and hashCode follows
 * the same rule. resolveType fills in the video's kind from its path on the first call and keeps
 * that result in the type field.
 */
package com.galrifen.pl.ui;

import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.galrifen.pl.ui.model.SiteInfo;
import com.galrifen.pl.ui.model.SiteInfoConverter;
import com.galrifen.pl.ui.utils.UriPathUtilsKt;
import com.galrifen.pl.ui.utils.VideoInfoUtilsKt;

import java.io.Serializable;

/**
 * The column names, spelling included, make up the stored schema, so renaming one changes the
 * table Room expects.
 */
@Entity(tableName = "PlayerVideoInfo")
@TypeConverters({SiteInfoConverter.class})
public class PlayerVideoInfo implements Serializable {

    // The object is Serializable, and this fixed version id keeps already serialized copies
    // readable while the fields stay compatible.
    private static final long serialVersionUID = 1L;

    // Room assigns this id on insert. Until then every new object has id 0, so any two unsaved
    // objects compare equal.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public long id;

    @ColumnInfo(name = "videoid")
    public String videoId;

    @ColumnInfo(name = "current_pos")
    public long currentPosition;

    // -1 means the type has not been resolved yet
    @ColumnInfo(name = "type")
    public int type = -1;

    @ColumnInfo(name = "title")
    public String title;

    @ColumnInfo(name = "duration_time")
    public long durationTime;

    @ColumnInfo(name = "play_time")
    public long playTime;

    @ColumnInfo(name = "decoder_type")
    public int decoderType;

    @ColumnInfo(name = "subbtitle_path")
    public String subtitlePath;

    @ColumnInfo(name = "subbtitle_offset")
    public long subtitleOffset;

    @ColumnInfo(name = "subbtitle_text_size")
    public int subtitleTextSize;

    @ColumnInfo(name = "subbtitle_color")
    public int subtitleColor;

    @ColumnInfo(name = "subbtitle_background_color")
    public int subtitleBackgroundColor;

    @ColumnInfo(name = "subbtitle_text_alignment")
    public int subtitleTextAlignment;

    @ColumnInfo(name = "subbtitle_text_position")
    public int subtitleTextPosition;

    @ColumnInfo(name = "subbtitle_bottom_factor")
    public float subtitleBottomFactor;

    @ColumnInfo(name = "common_ext")
    public String commonExt;

    // Defaults to 1 for a new object. A row loaded from the database gets its stored value
    // instead.
    @ColumnInfo(name = "video_mode")
    public int videoMode = 1;

    @ColumnInfo(name = "thumbnail_path")
    public String thumbnailPath;

    // Fields without @ColumnInfo, such as this one, are still mapped by Room under their own field
    // name as the column name.
    public String audioPath;

    public String path;

    @ColumnInfo(name = "audio_track_id")
    public String audioTrackId;

    @ColumnInfo(name = "site_info")
    public SiteInfo siteInfo;

    public String referrer;

    @ColumnInfo(name = "page_url")
    public String pageUrl;

    @ColumnInfo(name = "parse_fid")
    public String parseFid;

    public String selectedSubtitleIdOrPath;

    public String header;

    // Equality depends on id alone, so two objects with the same id but different titles or
    // positions still compare equal.
    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof PlayerVideoInfo) {
            final PlayerVideoInfo info = (PlayerVideoInfo) obj;
            return id == info.id;
        }
        return false;
    }

    // Long.hashCode folds the two 32-bit halves with XOR, so id 5 gives 5. The hash matches equals
    // because it also depends only on id.
    @Override
    public int hashCode() {
        long l = id;
        return new Long(l).hashCode();
    }

    // Only thumbnailPath, id, videoId, currentPosition, type, title, durationTime, playTime,
    // decoderType, videoMode and referrer come from the object. size, mediaSource,
    // rotationDegrees, width, height, path, audioPath, isEncrypted, isCollection and hasLoad are
    // printed as fixed literals.
    @Override
    public String toString() {
        return "PlayerVideoInfo{" +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                ", size=" + 0 +
                ", mediaSource='" + null + '\'' +
                ", rotationDegrees=" + -1 +
                ", width=" + 0 +
                ", height=" + 0 +
                ", path='" + null + '\'' +
                ", audioPath='" + null + '\'' +
                ", id=" + id +
                ", videoId='" + videoId + '\'' +
                ", currentPosition=" + currentPosition +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", durationTime=" + durationTime +
                ", playTime=" + playTime +
                ", decoderType=" + decoderType +
                ", videoMode=" + videoMode +
                ", referrer='" + referrer + '\'' +
                ", isEncrypted=" + false +
                ", isCollection=" + false +
                ", hasLoad=" + false +
                '}';
    }

    // Runs only while type is -1, then keeps the result, so later changes to path do not change
    // type. A YouTube path gives 1. A local path that is not YouTube gives 2. Any other path gives
    // 0.
    public int resolveType() {
        if (type == -1) {
            if (VideoInfoUtilsKt.isYouTubePath(path)) {
                type = 1;
            } else if (!VideoInfoUtilsKt.isYouTubePath(path) && UriPathUtilsKt.isLocalPath(path)) {
                type = 2;
            } else {
                type = 0;
            }
        }
        return type;
    }
}
