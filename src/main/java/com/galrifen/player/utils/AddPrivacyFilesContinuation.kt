/*
 * Adds the given file paths through PrivacyFileHelper, asking first with a privacy dialog when
 * CommonUtils.needsAllFilesAccess() is false and ExtFileHelper finds some path unwritable. Consent
 * starts the add on an IO coroutine, while refusal reports progress of 0 with the file count and
 * false.
 */
package com.galrifen.player.utils

import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import kotlinx.coroutines.Dispatchers
import java.io.File

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
suspend fun PrivacyFileHelper.addPrivacyFiles(files: List<String>, progress: ((Float, Int, Boolean) -> Unit)?) {
    val context = CommonEnv.getContext()
    // First path that needs extra permission, if any
    val isPrivacyFile = if (CommonUtils.needsAllFilesAccess()) null else files.firstOrNull { !ExtFileHelper.canWriteFile(context, File(it)) }
    if (isPrivacyFile != null) {
        PrivacyFileHelper.instance.showPrivacyDialog(isPrivacyFile) {
            if (it) {
                // The job runs in its own MainScope, so this call can return before any file is
                // added.
                MainScope().launch(Dispatchers.IO) {
                    PrivacyFileHelper.instance.addPrivacyFilesInternal(files, progress)
                }
            } else {
                progress?.invoke(0F, files.size, false)
            }
        }
    } else {
        PrivacyFileHelper.instance.addPrivacyFilesInternal(files, progress)
    }
}
