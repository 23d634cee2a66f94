/*
 * Builds a bottom list dialog offering three ringtone targets (phone, alarm, notification) for the
 * audio at path and shows it. Taps go to a RingtoneItemClickHandler, which gets the same Item
 * objects so it can map the tapped entry back to its ringtone type.
 */
package com.galrifen.au.player.ui.dialog

import android.content.Context
import com.veltetor.videoplaymd.R
import java.util.ArrayList

object RingtoneDialogDelegate {

    @JvmStatic
    fun showDialog(context: Context, path: String, title: String, from:String): Boolean {
        val items = ArrayList<BottomListDialog.Item>()
        val phoneItem = BottomListDialog.Item(
            R.drawable.qh,
            context.getString(R.string.ql)
        )
        val alarmItem = BottomListDialog.Item(
            R.drawable.qg,
            context.getString(R.string.ak)
        )
        val notificationItem = BottomListDialog.Item(
            R.drawable.qr,
            context.getString(R.string.pi)
        )
        items.add(phoneItem)
        items.add(alarmItem)
        items.add(notificationItem)

        val builder = BottomListDialog.Builder(context).apply {
            setItems(items)
            this.title = context.getString(R.string.xb)
            // Tapping does not close the list; setRingtone dismisses it once an attempt finishes.
            dismissOnClick = false
            setOnItemClick(
                RingtoneItemClickHandler(context,items, phoneItem, path, title, alarmItem, notificationItem, from)
            )
        }
        BottomListDialog(builder).show()
        return true
    }
}
