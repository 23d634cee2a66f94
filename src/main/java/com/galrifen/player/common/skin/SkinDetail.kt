/*
 * Gson target for a skin's skin.json: the skin's names, its type, and a list of colour entries
 * that override app colour resources by name.
 */
package com.galrifen.player.common.skin

import androidx.annotation.Keep

@Keep
class SkinDetail {
    /**
     * SkinPackageLoader appends "_light" to every resource entry name when this is 1.
     */
    var type = 0
    var displayName = ""
    var realName = ""
    var colors: List<ColorsBean> = ArrayList()
    override fun toString(): String {
        return "SkinDetail(displayName='$displayName', realName='$realName', type=$type, colors=$colors)"
    }

    @Keep
    class ColorsBean {
        var name: String? = null
        var color: String? = null
        override fun toString(): String {
            return "ColorsBean(name=$name, color=$color)"
        }
    }
}
