package com.galrifen.player.music.ui.fragment

import android.app.Activity

/**
 * Shows the more-menus of the music lists.
 */
class MenuHelper private constructor() {

    fun showMenu(activity: Activity, menu: AudioFolderEditMenu) {
        menu.show(activity)
    }

    companion object {
        private val helper by lazy { MenuHelper() }

        @JvmStatic
        fun getInstance() = helper
    }
}
