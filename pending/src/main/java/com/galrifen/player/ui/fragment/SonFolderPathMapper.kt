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
        // Plain prefix match: root "/sd/Movies/" trims to "/sd/Movies", so both "/sd/Movies/a.mp4"
        // and "/sd/MoviesOld" return true.
        return path.startsWith(rootPath)
    }

}
