/*
 * Handles the tap broadcast from the transfer notification by opening MainActivity with the
 * open_transfer extra set to true.
 */
package com.galrifen.player.transfer.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galrifen.player.ui.activities.MainActivity

class TransferNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "notify_transfer_click" && context != null) {
            val mIntent = Intent(context, MainActivity::class.java).apply {
                putExtra("open_transfer", true)
                // NEW_TASK is needed because a receiver's context is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(mIntent)
        }
    }
}
