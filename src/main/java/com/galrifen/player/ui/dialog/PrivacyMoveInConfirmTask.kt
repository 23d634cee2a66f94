/*
 * Confirm action for the move-in dialog. It checks storage permission for the dialog's video
 * paths. If permission is granted, it opens a progress dialog for those paths and then runs the
 * dialog's confirm callback. If permission is refused, it only logs a tracking event.
 */
package com.galrifen.player.ui.dialog

import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.xscoped.media.api.writer.ScopedMediaStoreWriter
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.player.utils.EventTracker

internal class PrivacyMoveInConfirmTask(private val moveInDialog: PrivacyMoveInDialog) {
    suspend fun run() {
        c.logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
        var mediaType = PublishType.VIDEO
        // The !! throws if the dialog's context yields no AppCompatActivity, before any permission
        // check happens.
        val activity = b.getAppCompatActivity(moveInDialog.context)!!
        val videoPathList = moveInDialog.videoInfoPaths
        CommonUtils.logScopedInfo("MediaStoreCompatAPI->checkPermission mediaType = $mediaType,  list = $videoPathList")
        // The writer checks or requests permission only when needsAllFilesAccess is true;
        // otherwise the result counts as granted.
        val result = if (CommonUtils.needsAllFilesAccess()) {
            ScopedMediaStoreWriter(mediaType).checkAndGrantPermission(
                activity, videoPathList
            )
        } else {
            c.logDebug("x_scoped", "checkPermission result  true")
            true
        }
        if (result) {
            // The progress dialog reuses the move-in dialog's progress callback, so per-item
            // updates reach the same listener; it is shown before confirmCallback runs.
            PrivacyProgressDialog.newInstance(0, moveInDialog.videoInfoPaths, true)
                .apply {
                    progressCallback = moveInDialog.progressCallback
                    b.showDialog(this, moveInDialog.context)
                }
            val cb = moveInDialog.confirmCallback
            cb.invoke()
        } else {
            EventTracker.getInstance().logEvent("move_in_confirm", "act", "grant_fail")
        }
    }
}
