/*
 * Called for each file; when the name is .nomedia, the absolute path of its parent folder goes
 * into dirs.
 */
package com.galrifen.md.repository

import java.io.File

class NomediaFolderScanner(
    repo: VideoRepository,
    val files: MutableList<File>,
    val dirs: MutableSet<String>
) : (File) -> Unit  {
    override fun invoke(it: File) {
        if (it.name == ".nomedia") {
            dirs.add(it.parentFile.absolutePath)
        }
    }
}
