package com.galrifen.player.helper

import android.content.Context
import com.veltetor.videoplaymd.R
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.activities.NavigationActivity
import com.galrifen.player.ui.fragment.StorageFragment
import java.util.ArrayList

/**
 * Opens the storage page with fresh StorageFragment arguments and picks the destination by whether
 * ExtFileHelper reports storage access. The top activity decides how the page opens: MainActivity
 * navigates inside its own controller, and any other activity launches NavigationActivity at the
 * matching id.
 */
object StorageNavigator {
    fun openStoragePage(context: Context, from: String, isSelectMode: Boolean) {
        val args = StorageFragment.createArguments(
            from,
            isSelectMode,
            ArrayList(),
            ArrayList(),
            true
        )
        // Without storage access, the directory-select destination is used instead of the storage
        // destination.
        val useSpecial = !ExtFileHelper.instance.hasStorageAccess(context)

        if (useSpecial) {
            // With no top activity, nothing opens, and a null navController likewise does nothing.
            val activity = ActivityStack.getInstance().getTopActivity() ?: return
            if (activity is MainActivity) {
                activity.navController?.navigate(R.id.action_dir_select, args)
            } else {
                NavigationActivity.launch(activity, R.id.i1, args)
            }
        } else {
            //直接跳转到文件管理页面
            val activity = ActivityStack.getInstance().getTopActivity() ?: return
            if (activity is MainActivity) {
                activity.navController?.navigate(R.id.action_storage, args)
            } else {
                NavigationActivity.launch(activity, R.id.a44, args)
            }
        }

    }
}
