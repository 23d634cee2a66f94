package com.galrifen.player.bean

/**
 * Base of the media rows: the file path and the title shown.
 */
open class MediaBean {
    var path: String? = null
    var title: String? = null
}
