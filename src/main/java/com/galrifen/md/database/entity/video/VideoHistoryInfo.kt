/*
 * Room entity holding one row of playback state per video in table video_history_info, keyed by
 * videoId: resume position, last play time, subtitle file, offset and styling, chosen subtitle and
 * audio track, video mode and decoder type. Every optional column defaults to null, isEnable
 * defaults to true, and playTime defaults to the clock at construction.
 */
package com.galrifen.md.database.entity.video

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * The column name strings, not the property names, decide the stored schema, so editing a name
 * string changes the table. The data-class equals still compares every property, while hashCode
 * uses videoId alone. Two rows for one video at positions 0 and 5000 are therefore unequal but
 * hash alike, which keeps the equals and hashCode contract intact.
 */
@Entity(tableName = "video_history_info")
data class VideoHistoryInfo(
    @PrimaryKey
    var videoId: String,
    @ColumnInfo(name = "current_pos")
    var currentPos: Long = 0, //播放位置
    @ColumnInfo(name = "play_time")
    var playTime: Long = System.currentTimeMillis(),
    @ColumnInfo(name = "subbtitle_path")
    var subbtitlePath: String? = null,
    @ColumnInfo(name = "subbtitle_offset")
    var subbtitleOffset: Long? = null,
    //字幕区域
    @ColumnInfo(name = "subbtitle_text_size")
    var subbtitleTextSize: Int? = null,
    @ColumnInfo(name = "subttitle_color")
    var subttitleColor: Int? = null,
    @ColumnInfo(name = "subbtitle_background_color")
    var subtitleBackgroundColor: Int? = null,
    @ColumnInfo(name = "subbtitle_text_alignment")
    var subtitleTextAlign: Int? = null,
    @ColumnInfo(name = "subbtitle_text_position")
    var subtitleTextPosition: Int? = null,
    @ColumnInfo(name = "subbtitle_bottom_factor")
    var subtitleBottomFactor: Float? = null,
    @ColumnInfo(name = "video_mode")
    var videoMode: Int? = null,
    @ColumnInfo(name = "decoder_type")
    var decoderType: Int? = null,
    @ColumnInfo(name = "select_subtitle_id_or_path")
    var selectSubtitleIdOrPath: String? = null, //默认选择的字幕id
    @ColumnInfo(name = "audio_track_id")
    var audioTrackId: String? = null, //选择的音轨Id
    @ColumnInfo(name = "position_key_value")
    var positionKeyValue: String? = null,
    @ColumnInfo(name = "is_enable")
    var isEnable: Boolean = true,
    @ColumnInfo(name = "common_ext")
    var commonExt: String? = null
) : Serializable {

    // Creates a record for the video stamped with the current time
    constructor(videoId: String) : this(videoId, playTime = System.currentTimeMillis())

    // Hash only by the primary key
    override fun hashCode(): Int = videoId.hashCode()
}
