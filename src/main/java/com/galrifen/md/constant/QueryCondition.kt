/*
 * Immutable parameters for one media query: type, sort, direction, optional keyword, folder and
 * playlist filters, a 9999 default limit, and history inclusion on by default.
 */
package com.galrifen.md.constant

data class QueryCondition(
    val type: QueryType,
    val sortType: SortType,
    val isDesc: Boolean,
    val keyword: String? = null,
    val folderPaths: List<String>? = null,
    val limit: Int = 9999,
    val playlistId: String? = null,
    val enableHistory: Boolean = true  // 是否包含历史记录
) {
    enum class QueryType {
        MEDIA,
        FOLDER,     // 按文件夹
        MIX,
        KEYWORD,    // 关键词搜索
        PLAYLIST,    // 播放列表
        ALL
    }
}
