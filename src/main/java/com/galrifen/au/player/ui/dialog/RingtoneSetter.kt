/*
 * Applies the tapped list entry as the phone, alarm or notification sound by running
 * SetRingtoneTask on the IO dispatcher behind a loading dialog. On success it logs an analytics
 * event and shows a custom centered toast. It must be called from a coroutine, as
 * RingtoneItemClickHandler does, and it dismisses the list dialog at the end.
 */
package com.galrifen.au.player.ui.dialog

import android.graphics.drawable.GradientDrawable
import android.media.RingtoneManager
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.analytics.AnalyticsHelper
import com.galrifen.au.player.utils.SetRingtoneTask
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.pl.base.dialog.LoadingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun setRingtone(
    handler: RingtoneItemClickHandler,
    index: Int,
    dialog: BottomListDialog
) {
    // show loading dialog.
    LoadingDialog.show(handler.context, "Please wait a moment...")
    // The tapped item's key is compared with the three stored items' keys. An unmatched key yields
    // false without running any task. The first value of the pair becomes the analytics act label.
    val (act_state, result) = when (handler.items[index].key) {
        handler.phoneItem.key -> {
            "phone_ring" to withContext(
                Dispatchers.IO,
                SetRingtoneTask(handler.path, handler.context, RingtoneManager.TYPE_RINGTONE)
            )
        }
        handler.alarmItem.key -> {
            "alarm_ring" to withContext(
                Dispatchers.IO,
                SetRingtoneTask(handler.path, handler.context, RingtoneManager.TYPE_ALARM)
            )
        }
        handler.notificationItem.key -> {
            "notification_ring" to withContext(
                Dispatchers.IO,
                SetRingtoneTask(handler.path, handler.context, RingtoneManager.TYPE_NOTIFICATION)
            )
        }
        else -> {
            "phone_ring" to false
        }
    }
    // dismiss loading dialog.
    LoadingDialog.dismiss()
    // Only success is reported: the event carries from, the act label and state 0; a failure shows
    // no message.
    if (result) {
        AnalyticsHelper.getInstance().recordEvents(
            "ringtone_action",
            "from",
            handler.from,
            "act",
            act_state,
            "state",
            "0"
        )

        val context = handler.context
        val message = context.getString(R.string.xe)
        // The toast uses an inflated custom layout with a dark rounded background instead of the
        // default toast look.
        val toast = Toast(context).apply { setGravity(Gravity.CENTER, 0, 0) }
        val view = LayoutInflater.from(context).inflate(R.layout.hi, null)
        val cornerSize = b.dpToPx(context, 4f)
        val background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(0xDD404040.toInt())
        }
        // A zero corner size leaves the corners square.
        if (cornerSize != 0) {
            background.cornerRadius = cornerSize.toFloat()
        }
        view.background = background
        val icon = view.findViewById<SkinColorPrimaryImageView>(R.id.o3)
        val text = view.findViewById<TextView>(R.id.a7u)
        icon.setImageResource(R.drawable.qs)
        icon.isSelected = true
        text.text = message
        toast.view = view
        toast.show()
    }
    dialog.dismiss()
}
