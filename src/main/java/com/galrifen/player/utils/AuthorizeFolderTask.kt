/*
 * Asks the user for storage-access-framework permission on a folder named after the app label,
 * under the public Documents directory. It then builds a chain of nested folders inside the
 * granted tree. The granted document id must match the id built from that path; a refusal or a
 * different pick shows a toast. On success, the deepest folder's uri is saved to preferences,
 * posted to IgnorePathRegistry and used to refresh PrivacyFileHelper. It is also logged as an
 * event and posted with resultKey on the authorize_result channel.
 */
package com.galrifen.player.utils

import android.os.Environment
import android.provider.DocumentsContract
import androidx.fragment.app.FragmentActivity
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.feature.xscoped.fas.api.SAFFileAPI
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.utils.ext.createDirectoryIfNeed
import java.io.File

suspend fun authorizeFolderTask(resultKey: String) {
    // Returns silently when no activity is current; the cast below requires it to be a
    // FragmentActivity.
    val currentActivity = ActivityStack.getInstance().currentActivity ?: return
    c.logDebug(
        "x_scoped",
        "XScopedStorageManager safApi"
    )
    @Suppress("DEPRECATION") val downloadPath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
    val name =
        CommonEnv.getContext().applicationInfo.loadLabel(CommonEnv.getContext().packageManager)
            .toString()
    val newFile = File(downloadPath, name)
    if (!newFile.exists()) {
        newFile.mkdirs()
    }
    val safApi = SAFFileAPI.permission(currentActivity as FragmentActivity, "privacy", newFile.absolutePath)
    if (safApi == null) {
        ToastUtils.showToastWithDuration(currentActivity.getString(R.string.tip_auth_folder))
        return
    } else {
        val documentId = DocumentsContract.getDocumentId(safApi.uri)
        val buildDocumentId =
            SAFFileAPI.buildDocumentId(path = newFile.absolutePath)
        // Picking a parent or sibling folder yields a different id and falls to the toast branch.
        if (documentId == buildDocumentId) {
            val privacyHelper = PrivacyFileHelper
            // Each step creates one single-letter child under the previous folder if needed. A
            // null at any step ends the chain with no toast and no result posted.
            safApi.createDirectoryIfNeed("p")?.createDirectoryIfNeed("r")
                ?.createDirectoryIfNeed("i")?.createDirectoryIfNeed("v")
                ?.createDirectoryIfNeed("a")?.createDirectoryIfNeed("c")
                ?.createDirectoryIfNeed("y")?.let { privacyFolder ->
                    val uriString = privacyFolder.uri.toString()
                    AudioPreferences.putString2("privacy_folder_uri", uriString)
                    IgnorePathRegistry.videoPathsLiveData.postValue(
                        listOf(uriString)
                    )
                    privacyHelper.privacyVideoFolder =
                        privacyHelper.getPrivacyVideoFolders()
                    EventTracker.getInstance().logEvent(
                        "authorize_success",
                        "from",
                        "privacy"
                    )
                    com.google.android.material.internal.c.get("authorize_result")
                        .post(Pair(resultKey, true))
                }
        } else {
            ToastUtils.showToastWithDuration(currentActivity.getString(R.string.tip_auth_folder))
        }
    }
}
