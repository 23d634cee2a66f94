package com.galrifen.player.ui.fragment

import com.galrifen.player.ui.viewmodel.SonFolderViewModel
import java.io.File

class SonFolderPathMapper(private val ownerRef: SonFolderFragmentHolder) :
    (String) -> Boolean {
    override fun invoke(path: String): Boolean {
        val owner = ownerRef.owner
        val separator = File.separator
        // Compare against the root path without its trailing separator
        val rootPath = if ((owner.vm() as SonFolderViewModel).rootPath.endsWith(separator)) {
            (owner.vm() as SonFolderViewModel).rootPath.substring(
                0,
                (owner.vm() as SonFolderViewModel).rootPath.length - separator.length
            )
        } else {
            (owner.vm() as SonFolderViewModel).rootPath
        }
        // Match the root itself or paths below it: root "/sd/Movies/" trims to "/sd/Movies", so
        // "/sd/Movies/a.mp4" returns true and "/sd/MoviesOld" returns false.
        return path == rootPath || path.startsWith(rootPath + separator)
    }

}
