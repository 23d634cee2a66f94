package com.galrifen.player.utils

import android.app.Activity
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.player.ui.dialog.DeleteSourceFileDialog

/**
 * Asks the user to confirm deleting the files and runs the deletion only on confirm. An empty path
 * list asks nothing.
 */
object DeleteConfirmHelper {
    fun deleteWithConfirm(activity: Activity, type: PublishType, paths: List<String>, onConfirm: () -> Unit) {
        if (paths.isEmpty()) return
        DeleteSourceFileDialog(activity, false, { onConfirm() }).show()
    }
}
