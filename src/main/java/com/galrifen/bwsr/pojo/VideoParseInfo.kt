package com.galrifen.bwsr.pojo

/**
 * A video that a parse script found on a page (filled by Gson from the script's JSON).
 */
class VideoParseInfo {
    var title: String? = null
    var url: String? = null
    var cookie: String? = null
    var picDefault: String? = null
    var files: List<VideoParseFile> = emptyList()

    override fun toString(): String = "VideoParseInfo(title=$title, url=$url, files=$files)"
}
