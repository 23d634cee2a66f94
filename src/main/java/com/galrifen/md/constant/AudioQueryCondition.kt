/*
 * Immutable parameters for one audio query: type, sort field and direction, a result cap of 9999
 * by default, and optional keyword, folder, playlist, album and artist filters.
 */
package com.galrifen.md.constant

data class AudioQueryCondition(
    val type: AudioQueryType,
    val sortType: SortType,
    val isDesc: Boolean,
    val keyword: String? = null,
    val folderPaths: List<String>? = null,
    val limit: Int = 9999,
    val playlistId: String? = null,
    val album: String? = null,
    val artist: String? = null
) {
    enum class AudioQueryType {
        MEDIA,
        FOLDER,     // 按文件夹
        MIX,
        KEYWORD,    // 关键词搜索
        PLAYLIST,    // 播放列表
        ALL,
        /**
         * ALBUM and ARTIST appear only in the audio query types.
         */
        ALBUM,
        ARTIST
    }
}
