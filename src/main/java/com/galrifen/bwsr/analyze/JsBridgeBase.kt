package com.galrifen.bwsr.analyze

/**
 * What a parse script calls on the "vbrowser" object that the analyzer adds to the page.
 */
abstract class JsBridgeBase {
    abstract fun sendLog(log: String)
    abstract fun log(log: String)
    abstract fun jsInside()
    abstract fun beginParse()
    abstract fun setCanDownload(canDownload: Boolean)
    abstract fun setCanDownloadUrl(url: String)
    abstract fun setParseMsg(code: Int, status: Int, msg: String)
    abstract fun setVideoInfo(info: String)
    abstract fun setVideoInfoEx(flag: Boolean, info: String)
    abstract fun setVideoError(error: String, msg: String)
}
