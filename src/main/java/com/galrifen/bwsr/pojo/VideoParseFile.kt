package com.galrifen.bwsr.pojo

/**
 * One downloadable stream of a VideoParseInfo, with the headers its request needs.
 */
class VideoParseFile {
    var fid: String? = null
    var audioUrl: String? = null
    var url: String? = null
    var referer: String? = null
    var userAgent: String? = null

    override fun toString(): String = "VideoParseFile(fid=$fid, url=$url)"
}
