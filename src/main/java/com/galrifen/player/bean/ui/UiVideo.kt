package com.galrifen.player.bean.ui

/** The UI-side video bean, which FolderListFragment imports as UiVideo. */
typealias UiVideo = UIVideoInfo
