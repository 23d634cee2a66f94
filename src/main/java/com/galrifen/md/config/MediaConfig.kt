/*
 * Reads and writes per-media-type scan, sort and filter settings in one SharedPreferences file,
 * with VIDEO and AUDIO mapped to separate keys by when or if expressions. Each getter reads its
 * key and falls back to a mutable default field, so changing a default affects only keys that were
 * never written. Focus keys, report percent and ignore duration are read once and cached in
 * nullable fields, so later changes to those preferences are not seen until the field is set back
 * to null. Writers go through getEditor and finish with apply, which writes asynchronously.
 */
package com.galrifen.md.config

import android.content.SharedPreferences
import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import com.galrifen.base.sp.SharedPreferencesUtils
import com.galrifen.base.utils.GsonUtils
import com.galrifen.md.constant.MediaType
import com.galrifen.md.constant.SortType
import java.io.File
import java.util.UUID

object MediaConfig {
    //获取媒体数据的不同key
    fun getSyncTimeKey(fileType: MediaType): String {
        // The when has no else, so it must cover every MediaType value; adding a value stops this
        // compiling until a key is given for it.
        return when (fileType){
            MediaType.VIDEO -> "key_prepare_data"
            MediaType.AUDIO -> "key_audio_sync_time"
        }
    }

    /**
     * Fallback scan depths, used only while key_max_depth_video or key_max_depth_audio has never
     * been stored.
     */
    var defaultMaxDepthVideo = 6
    var defaultMaxDepthAudio = 6

    fun getMaxDepth(fileType: MediaType): Int {
        return when (fileType) {
            MediaType.VIDEO -> getPreferences().getInt("key_max_depth_video", defaultMaxDepthVideo)
            MediaType.AUDIO -> getPreferences().getInt("key_max_depth_audio", defaultMaxDepthAudio)
        }
    }

    fun getFileSyncKey(fileType: MediaType): String {
        return when (fileType){
            MediaType.VIDEO -> "key_video_file_sync_data"
            MediaType.AUDIO -> "key_audio_file_sync_time"
        }
    }

    /**
     * Matches only a dot-prefixed suffix and ignores case: "clip.MP4" matches "mp4", but "clipmp4"
     * does not. An empty path or an empty suffix array gives false.
     */
    fun hasSuffix(path: String, suffixList: Array<String>): Boolean {
        if (path.isEmpty()) {
            return false
        }
        for (suffix in suffixList) {
            if (path.endsWith(".$suffix", ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    fun isSmallFile(file: File): Boolean {
        // A missing file counts as small, and so does any file up to and including 10240 bytes; a
        // 10241-byte file does not.
        return !file.exists() || file.length() <= 10240
    }



    var defaultFocusKeys: List<String> = emptyList()
    @JvmField
    var focusKeys: List<String>? = null
    fun getFocusKeys(): List<String> {
        if (focusKeys == null) {
            focusKeys = getStringList("key_focus", defaultFocusKeys)
        }
        return focusKeys!!
    }



    var reportPercent: Int? = null
    /**
     * Cached after the first read; gives 100 when key_report_percent is unset.
     */
    fun getReportPercent(): Int {
        if (reportPercent == null) {
            reportPercent = getPreferences().getInt("key_report_percent", 100)
        }
        return reportPercent!!
    }





    var defaultAudioSortType = SortType.CREATE_TIME
    var defaultVideoSortType = SortType.CREATE_TIME

    var defaultIsDescVideo: Boolean = true
    var defaultIsDescAudio: Boolean = true

    fun isDesc(fileType: MediaType): Boolean {
        return getPreferences().getBoolean(
            if (fileType == MediaType.VIDEO) "key_is_desc" else "key_is_desc_audio",
            if (fileType == MediaType.VIDEO) defaultIsDescVideo else defaultIsDescAudio
        )
    }

    /**
     * The stored int is the ordinal written by saveSortOrder. The numbers 0 to 3 map to fixed
     * constants, and any other value, such as 7, gives CREATE_TIME.
     */
    fun getSortType(fileType: MediaType): SortType {
        return when (getPreferences().getInt(
            if (fileType == MediaType.VIDEO) "key_sort_type" else "key_sort_type_audio",
            if (fileType == MediaType.VIDEO) defaultVideoSortType.ordinal else defaultAudioSortType.ordinal
        )) {
            0 -> SortType.CREATE_TIME
            1 -> SortType.SIZE
            2 -> SortType.NAME
            3 -> SortType.LENGTH
            else -> {
                SortType.CREATE_TIME
            }
        }
    }


    /**
     * Sort type and direction go through one editor, so a single apply writes both, under the same
     * keys that getSortType and isDesc read.
     */
    fun saveSortOrder(sortType: SortType, isDesc: Boolean, fileType: MediaType) {
        getEditor().putInt(
            if (fileType == MediaType.VIDEO) "key_sort_type" else "key_sort_type_audio",
            sortType.ordinal
        ).putBoolean(
            if (fileType == MediaType.VIDEO) "key_is_desc" else "key_is_desc_audio",
            isDesc
        ).apply()
    }


    var defaultIgnoreHideFileVideo: Boolean = true
    var defaultIgnoreHideFileAudio: Boolean = true
    fun isIgnoreHideFile(fileType: MediaType): Boolean {
        return getPreferences().getBoolean(
            if (fileType == MediaType.VIDEO) "key_is_ignore_hide_file" else "key_is_ignore_hide_file_audio",
            if (fileType == MediaType.VIDEO) defaultIgnoreHideFileVideo else defaultIgnoreHideFileAudio
        )
    }

    fun setIgnoreHideFile(ignore: Boolean, fileType: MediaType) {
        getEditor().putBoolean(
            if (fileType == MediaType.VIDEO) "key_is_ignore_hide_file" else "key_is_ignore_hide_file_audio", ignore
        ).apply()
    }


    var defaultIgnoreScanDirNumVideo = 100
    var defaultIgnoreScanDirNumAudio = 100

    /**
     * Each type falls back to its own default of 100 while its key is unset.
     */
    fun getIgnoreScanDirNum(fileType: MediaType): Int {
        return getPreferences().getInt(
            if (fileType == MediaType.VIDEO) "key_is_ignore_scan_dir_num_video" else "key_is_ignore_scan_dir_num_audio",
            if (fileType == MediaType.VIDEO) defaultIgnoreScanDirNumVideo else defaultIgnoreScanDirNumAudio
        )
    }


    var defaultIgnoreNoMediaAudio: Boolean = true
    var defaultIgnoreNoMediaVideo: Boolean = true

    fun getIgnoreNoMediaChoices(fileType: MediaType): List<Int> {
        // Narrows the choices to the single value 0 while ignoring is on and allows 0 and 1
        // otherwise, so the result follows whatever isIgnoreNoMedia reads.
        return if (isIgnoreNoMedia(fileType)) listOf(0) else listOf(0, 1)
    }

    fun isIgnoreNoMedia(fileType: MediaType): Boolean {
        return getPreferences().getBoolean(
            if (fileType == MediaType.VIDEO) "key_ignore_no_media_audio" else "key_ignore_no_media_video",
            if (fileType == MediaType.VIDEO) defaultIgnoreNoMediaVideo else defaultIgnoreNoMediaAudio
        )
    }

    /**
     * For each type this writes the same key that isIgnoreNoMedia reads, so a set is seen by the
     * next read.
     */
    fun setIgnoreNoMedia(ignore: Boolean, fileType: MediaType) {
        getEditor().putBoolean(
            if (fileType == MediaType.VIDEO) "key_ignore_no_media_audio" else "key_ignore_no_media_video", ignore
        ).apply()
    }


    /**
     * One minute in milliseconds: 60 * 1000 = 60000.
     */
    var defaultIgnoreDuration = 60 * 1000L
    var ignoreDuration: Long? = null
    /**
     * Takes no MediaType and caches after the first read of key_ignore_duration_audio, so one
     * value serves every caller.
     */
    fun getIgnoreDuration(): Long {
        if (ignoreDuration == null) {
            ignoreDuration = getPreferences().getLong("key_ignore_duration_audio", defaultIgnoreDuration)
        }
        return ignoreDuration!!
    }


    /**
     * Parses a JSON string array stored under key. An unset or empty value gives default, or an
     * empty list when default is null. Only Error subclasses are caught; they are logged and give
     * an empty list, while exceptions propagate to the caller.
     */
    fun getStringList(key: String, default: List<String>?): List<String> {
        try {
            val jsonString = getPreferences().getString(key, "")
            return if (jsonString.isNullOrEmpty()) {
                default ?: emptyList()
            } else {
                GsonUtils.parseJsonList(jsonString, String::class.java)
            }
        } catch (e: Error) {
            c.logError("xmedia", "gson list error ", e)
        }
        return mutableListOf()
    }

    fun saveStringList(key: String, list: List<String>) {
        // Stores the list as a JSON string, which getStringList parses back.
        getEditor().putString(key, GsonUtils.toJson(list)).apply()
    }


    fun newUuid(): String {
        // A random UUID in its standard 36-character hyphenated text form.
        return UUID.randomUUID().toString()
    }

    fun getPreferences(): SharedPreferences {
        // Every getter and writer here routes through this call, so all settings share the one
        // preferences file.
        return SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "ghoul_media_data")
    }

    fun getEditor(): SharedPreferences.Editor {
        return getPreferences().edit()
    }

    fun getSyncTime(fileType: MediaType): Long {
        // Gives 0 while no sync time is stored for the type under getSyncTimeKey.
        return getPreferences().getLong(getSyncTimeKey(fileType), 0)
    }
}
