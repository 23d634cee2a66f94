/*
 * Handles a tap in the ringtone list by first checking whether the app may write system settings.
 * It then either launches setRingtone on the hosting activity's lifecycle scope or sends the user
 * to the system permission page. The handler keeps the dialog's Item objects, path and from value
 * so setRingtone can read them back through it.
 */
package com.galrifen.au.player.ui.dialog

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import kotlinx.coroutines.launch

class RingtoneItemClickHandler(
    val context: Context,
    val items: List<BottomListDialog.Item>,
    val phoneItem: BottomListDialog.Item,
    val path: String,
    val title: String,
    val alarmItem: BottomListDialog.Item,
    val notificationItem: BottomListDialog.Item,
    val from : String
) : (BottomListDialog, Int, BottomListDialog.Item) -> Unit {

    override fun invoke(dialog: BottomListDialog, index: Int, item: BottomListDialog.Item) {
        // On Android 6.0+ the public canWrite check is used; on 4.4 to 5.1 the hidden checkOp
        // method is called by reflection and any exception counts as not granted; below 4.4
        // permission is assumed.
        val granted = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                Settings.System.canWrite(context)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
                val mgr = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?
                try {
                    val opCheck = AppOpsManager::class.java.getDeclaredMethod(
                        "checkOp", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
                    )
                    // 23 is the hidden AppOpsManager.OP_WRITE_SETTINGS
                    (opCheck.invoke(mgr, 23, Binder.getCallingUid(), context.packageName) as Int) == AppOpsManager.MODE_ALLOWED
                } catch (t: Exception) {
                    Log.e("ezy-settings-compat", Log.getStackTraceString(t))
                    false
                }
            }
            else -> true
        }
        if (granted) {
            // if has WRITE_SETTINGS permission, we handle it directly.
            // 如果权限已被授予，我们直接处理
            b.getAppCompatActivity(context)?.lifecycleScope?.launch {
                setRingtone(this@RingtoneItemClickHandler, index, dialog)
            }
        } else {
            // Below 6.0 without permission, the tap does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Android 6.0+,we guide user to open that system setting page.
                // 6.0以上的系统，我们引导用户打开权限设置页，这里会是一个新的页面
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                intent.data = Uri.parse("package:" + context.packageName)
                context.startActivity(intent)
            }

        }
    }
}
