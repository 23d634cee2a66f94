package com.galrifen.base.utils

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import kotlinx.coroutines.CoroutineScope
import java.io.File
import java.io.InputStream
import java.io.OutputStream

fun isDocumentUri(path: String?) = CommonUtils.isDocumentUri(path)

@JvmName("isDocumentUriOf")
fun String?.isDocumentUri() = CommonUtils.isDocumentUri(this)

fun isContentUri(path: String?) = CommonUtils.isContentUri(path)

fun needsAllFilesAccess() = CommonUtils.needsAllFilesAccess()

fun canWriteFile(path: String?) = path != null && CommonUtils.canWriteFile(path)

fun isRegularFile(file: File?) = CommonUtils.isRegularFile(file)

fun deleteCompat(file: File, context: Context) = CommonUtils.deleteCompat(file, context)

fun renameCompat(file: File, context: Context, dest: File) = CommonUtils.renameCompat(file, context, dest)

fun File.mkdirsCompat(context: Context) = CommonUtils.mkdirsCompat(this, context)

@JvmName("stringToDocumentFileOf")
fun stringToDocumentFile(path: String?) = CommonUtils.stringToDocumentFile(path)

fun String?.stringToDocumentFile(): DocumentFile? = CommonUtils.stringToDocumentFile(this)

fun String?.xContentToDocumentFile(): DocumentFile? = CommonUtils.stringToDocumentFile(this)

/** The extension without its dot. */
fun String.getExtension(): String = substringAfterLast('/').substringAfterLast('.', "")

fun String?.isValidString() = CommonUtils.isValidString(this)

fun CoroutineScope.copyStreamWhileActive(
    input: InputStream?, output: OutputStream, bufferSize: Int, progress: ((Long) -> Unit)?
) = CommonUtils.copyStreamWhileActive(this, input, output, bufferSize, progress)

fun openInputStream2(file: File?, doc: DocumentFile?) = CommonUtils.openInputStream2(file, doc)
