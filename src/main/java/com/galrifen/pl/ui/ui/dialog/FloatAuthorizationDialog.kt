/*
 * Shows a dialog asking the user to grant the overlay permission that floating playback needs.
 * Showing it reports a "show" event and pauses playback if it is running. OK opens the system
 * overlay settings and sets FloatPermissionHelper.permissionPending. It then registers lifecycle
 * callbacks held by a shared FloatPermissionManager, handing them from and iFloatPermission.
 * Cancel resumes playback and reports false to iFloatPermission right away. Both buttons store the
 * checkbox state under "never_remind_dialog" before dismissing.
 */
package com.galrifen.pl.ui.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatCheckBox
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.PlayerPreferences
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionHelper
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionLifecycleCallbacks
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionManager
import com.galrifen.pl.ui.floatwindow.permission.PermissionCallback
import com.galrifen.pl.ui.floatwindow.utils.FloatWindowUtils
import com.galrifen.pl.ui.mvp.PlaybackController

class FloatAuthorizationDialog @JvmOverloads constructor(
    var mContext: Context,
    @JvmField var mPlayerPresenter: PlaybackController? = null,
    @JvmField var iFloatPermission: PermissionCallback? = null,
    var from: String = ""
) :
    BaseDialog(mContext) {

    override fun getBackgroundColor(): Int {
        return 0
    }

    override fun getLayoutId(): Int {
        return R.layout.d0
    }

    /**
     * Portrait uses 280, any other orientation 350, passed with the context to b.dpToPx.
     */
    override fun getWidth(): Int {
        return b.dpToPx(
            context,
            (if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 280.0f else 350.0f)
        )
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun initView(savedInstanceState: Bundle?) {
        // Touching outside does not close the dialog, so a tap outside cannot skip the button
        // handlers and the state they save.
        setCanceledOnTouchOutside(false)
        val tvTitle = findViewById<TextView>(R.id.abn)
        tvTitle.setText(context.getString(R.string.b7))
        val tvContent = findViewById<TextView>(R.id.a8q)
        // "youtube" and "youtube_share" share one message; any other from, including "" and
        // "guide", gets the other.
        if (from == "youtube" || from == "youtube_share") {
            tvContent.text = context.getString(R.string.a5s)
        } else {
            tvContent.text = context.getString(R.string.a2b)
        }
        val dialog_ch_never_remind = findViewById<AppCompatCheckBox>(R.id.ej)
        // The checkbox is hidden, yet neverRemind still reads its checked state from both buttons.
        dialog_ch_never_remind.visibility = View.GONE

        val ok = findViewById<TextView>(R.id.aad)
        ok.text = context.getString(R.string.a3l)

        val cancel = findViewById<TextView>(R.id.a_u)
        cancel.text = context.getString(R.string.a2l)
        cancel.setTextColor(context.resources.getColor(R.color.df)) //设置cancel文字颜色

        //settings
        ok.setOnClickListener {
            // Precondition: mContext must be an Activity, since startActivityForResult and
            // application need one. This cast sits outside the try block.
            val context = mContext as Activity
            try {
                // API 23+ opens the overlay settings screen for this package. API 19–22 delegates
                // to FloatWindowUtils.applyPermission. Below 19 nothing opens, but the steps after
                // the try still run.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    intent.data = Uri.parse("package:${context.packageName}")
                    // Request code 101 delivers the result to the Activity's onActivityResult;
                    // this dialog does not receive it.
                    context.startActivityForResult(intent, 101)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    FloatWindowUtils.applyPermission(context)
                }
            } catch (err: Exception) {
                c.logError("FloatWindowsPermission", err.message)
            }
            FloatPermissionHelper.permissionPending = true
            PublishHostLocator.event("auth_float").put("from", from).put("act", "ok").report()
            neverRemind()
            // lazily create the shared permission manager
            if (FloatPermissionManager.instance == null) {
                synchronized(FloatPermissionManager::class.java) {
                    if (FloatPermissionManager.instance == null) {
                        FloatPermissionManager.instance = FloatPermissionManager()
                    }
                }
            }
            val manager = FloatPermissionManager.instance!!
            val activity = mContext as Activity
            // The callbacks are built only once per manager. Later clicks reuse them, keeping the
            // from, iFloatPermission and activity of the first dialog that created them.
            if (manager.lifecycleCallbacks == null) {
                manager.lifecycleCallbacks = FloatPermissionLifecycleCallbacks(manager, from, iFloatPermission, activity)
            }
            // iFloatPermission is not called on this path. It was handed to
            // FloatPermissionLifecycleCallbacks, which receives lifecycle events of every activity
            // in the application.
            activity.application.registerActivityLifecycleCallbacks(manager.lifecycleCallbacks)
            dismiss()
        }

        //cancel
        cancel.setOnClickListener {
            PublishHostLocator.event("auth_float").put("from", from).put("act", "cancel").report()
            // A null presenter gives null, not false, so nothing restarts. This undoes the pause
            // made in show.
            if (mPlayerPresenter?.isPlaying() == false) {
                mPlayerPresenter?.start()
            }
            neverRemind()
            dismiss()
            // Sent after dismiss, so the listener sees the dialog already closed.
            iFloatPermission?.onPermissionCallback(false)
        }
    }

    /**
     * Saves the checkbox's current state under "never_remind_dialog"; both buttons call it before
     * dismiss.
     */
    fun neverRemind() {
        val dialog_ch_never_remind = findViewById<AppCompatCheckBox>(R.id.ej)
        PlayerPreferences.putBoolean("never_remind_dialog", dialog_ch_never_remind.isChecked)
    }

    /**
     * The event is reported only after super.show succeeds. The pause here is paired with the
     * restart in the cancel handler.
     */
    override fun show() {
        super.show()
        PublishHostLocator.event("auth_float").put("from", from).put("act", "show").report()
        if (mPlayerPresenter?.isPlaying() == true) {
            mPlayerPresenter?.pause()
        }
    }
}
