/*
 * Runs a caller's media deletion, asking the user first only when a permission check passes. The
 * work is launched in the activity's lifecycleScope, so it is cancelled if the activity is
 * destroyed first. When CommonUtils.needsAllFilesAccess() is true, ScopedMediaStoreWriter's
 * checkPermission for the given type and paths decides the result; otherwise the result is simply
 * true. A true result shows NormalTipDialog and calls deleteAction only from onConfirm, while a
 * false result calls deleteAction straight away with no dialog.
 */
package com.galrifen.player.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.xscoped.media.api.writer.ScopedMediaStoreWriter
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.player.common.init.createRedTipSpannable
import com.galrifen.player.ui.dialog.NormalTipDialog
import kotlinx.coroutines.launch

object MediaFileDeleteHelper {
    fun showConfirmDialogIfNeed(
        activity: AppCompatActivity,
        mediaType: PublishType,
        paths: List<String>,
        deleteAction: () -> Unit,
    ) {
        activity.lifecycleScope.launch {
            c.logDebug(
                "x_scoped",
                "XScopedStorageManager mediaStoreApi"
            )
            CommonUtils.logScopedInfo("MediaStoreCompatAPI->checkPermission mediaType = $mediaType,  list = $paths")
            val result = if (CommonUtils.needsAllFilesAccess()) {
                ScopedMediaStoreWriter(mediaType).checkPermission(paths)
            } else {
                c.logDebug(
                    "x_scoped",
                    "checkPermission result  true"
                )
                true
            }

            if (result) {
                NormalTipDialog(
                    activity,
                    activity.getString(R.string.g_),
                    activity.getString(R.string.jm),
                    activity.getString(R.string.a88).createRedTipSpannable(),
                    object : NormalTipDialog.NormalClickCallback {
                        override fun onConfirm() {
                            deleteAction()
                        }

                        // Cancelling does nothing, so deleteAction never runs on this path.
                        override fun onCancel() {
                        }
                    }).show()

            } else {
                deleteAction()
            }
        }
    }
}
