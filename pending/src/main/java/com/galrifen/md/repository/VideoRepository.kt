package com.galrifen.md.repository

import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaConfig as FileFormats
import java.io.File
import java.io.FileFilter

class VideoRepository : BaseRepo() {
    // Mode 0 also accepts directories, mode 1 accepts matching files only.
    class MediaFileFilter(
        private val mode: Int,
        private val callback: ((File) -> Unit)?
    ) : FileFilter {
        /**
         * The callback runs for every entry before the check, so it also sees rejected entries
         * such as .nomedia files.
         */
        override fun accept(pathname: File): Boolean {
            when (mode) {
                0 -> {
                    callback?.invoke(pathname)
                    // A video suffix alone is not enough: files that MediaConfig.isSmallFile
                    // reports are rejected.
                    return pathname.isDirectory || (MediaConfig.hasSuffix(pathname.absolutePath, FileFormats.videoExtensions) && !MediaConfig.isSmallFile(pathname))
                }
                1 -> {
                    callback?.invoke(pathname)
                    return pathname.isFile && (MediaConfig.hasSuffix(pathname.absolutePath, FileFormats.videoExtensions) && !MediaConfig.isSmallFile(pathname))
                }
                else -> {
                    // Any mode other than 0 or 1 throws on the first entry.
                    throw NullPointerException()
                }
            }
        }
    }
}
