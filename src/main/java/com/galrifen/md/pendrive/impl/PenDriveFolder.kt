package com.galrifen.md.pendrive.impl

import androidx.documentfile.provider.DocumentFile

/**
 * U盘中的一个文件夹及其文件数量
 */
data class PenDriveFolder(
    val documentFile: DocumentFile,
    /** 文件数量 */
    val fileCount: Int,
    val fileName: String
)
