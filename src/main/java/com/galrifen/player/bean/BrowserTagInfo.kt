/*
 * A mutable browser tag entry; @Keep stops shrinkers from removing or renaming it.
 */
package com.galrifen.player.bean

import androidx.annotation.Keep

@Keep
class BrowserTagInfo {

    var type: Int = 0
    var icon: Any? = ""
    var destination: String = ""
    var name: String = ""

    companion object
}
