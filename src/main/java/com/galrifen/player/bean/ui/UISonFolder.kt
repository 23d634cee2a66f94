package com.galrifen.player.bean.ui

/** The sub-folder item, which SonFolderFragment names UISonFolder. */
typealias UISonFolder = UiSonFolder
