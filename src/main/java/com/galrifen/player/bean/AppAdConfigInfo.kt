/*
 * Holds one app-ad configuration entry as read-only values, and only ext may be null.
 */
package com.galrifen.player.bean

class AppAdConfigInfo(
        val adSwitch: Int,
        val pkg: String,
        val icon: String,
        val title: String,
        val link: String,
        val intentAction: String,
        val ext: Map<String, String>?
) {

    override fun toString(): String {
        // The string labels adSwitch as switch.
        return "AppAdConfigInfo(switch=$adSwitch, pkg='$pkg', icon='$icon', title='$title', link='$link', intentAction='$intentAction', ext=$ext)"
    }
}
