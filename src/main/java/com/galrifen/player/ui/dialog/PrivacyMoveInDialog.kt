/*
 * Asks the user to confirm moving the given video paths into the private area. On confirm it first
 * checks PrivacyFileHelper.canMoveToPrivacy, then requests privacy authorization on the hosting
 * AppCompatActivity. Only a true authorization result launches PrivacyMoveInConfirmTask with this
 * dialog, inside a main-thread coroutine. initView fills the message and button labels once a
 * coroutine decides whether the paths are writable. That check uses the media store when all-files
 * access is needed and is treated as true otherwise.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.didiglobal.booster.instrument.sharedpreferences.io.getAppCompatActivity
import com.didiglobal.booster.instrument.logDebug
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.xscoped.media.api.writer.ScopedMediaStoreWriter
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.PrivacyFileHelper

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
class PrivacyMoveInDialog(
    context: Context,
    val videoInfoPaths: List<String>,
    @JvmField val from: String,
    var confirmCallback: () -> Unit,
    var progressCallback: ((progress: Int, isFinish: Boolean) -> Unit)? = null
) : NormalTipDialog(context) {

    init {
        title = (context.getString(R.string.a9r))
        weakenNegative = (true)
        normalClickListener = (object : NormalClickCallback {
            override fun onConfirm() {
                if (PrivacyFileHelper.canMoveToPrivacy(context, videoInfoPaths)) {
                    // The !! throws if getAppCompatActivity returns null for this context.
                    PrivacyFileHelper.requestPrivacyAuthorization(
                        context.getAppCompatActivity()!!,
                        from,
                        ConfirmResultCallback()
                    )
                    // The yes event is logged right after authorization is requested, before its
                    // result arrives. It is logged only when the move check passed.
                    EventTracker.getInstance()
                        .logEvent("move_in_confirm", "act", "yes")
                }
            }

            override fun onCancel() {
                EventTracker.getInstance()
                    .logEvent("move_in_confirm", "act", "no")
            }

            // This is a function type so it can be handed over as the authorization result
            // callback. A false result does nothing.
            inner class ConfirmResultCallback : (Boolean) -> Unit {
                override fun invoke(isPrivacyInit: Boolean) {
                    if (isPrivacyInit) {
                        MainScope().launch(block = { PrivacyMoveInConfirmTask(this@PrivacyMoveInDialog).run() })
                    }
                }
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // MainScope uses the main dispatcher, so the view writes at the end of this block run on
        // the UI thread.
        MainScope().launch {
            // Check whether the videos can already be written through the media store
            logDebug("x_scoped", "XScopedStorageManager mediaStoreApi")
            val mediaType = PublishType.VIDEO
            val paths = videoInfoPaths
            CommonUtils.log("MediaStoreCompatAPI->checkPermission mediaType = $mediaType,  list = $paths")
            val result = if (CommonUtils.needsAllFilesAccess()) {
                ScopedMediaStoreWriter(mediaType).checkPermission(paths)
            } else {
                logDebug("x_scoped", "checkPermission result  true")
                true
            }
            // All three texts follow the same result. A true result selects adj, oc and a5k; a
            // false result selects adk, ej and pr.
            msg = (
                context.getString(
                    if (result) R.string.adj else R.string.adk
                )
            )
            negativeText = (
                context.getString(
                    if (result) R.string.oc else R.string.ej
                )
            )
            positiveText = (
                context.getString(
                    if (result) R.string.a5k else R.string.pr
                )
            )
            // The texts are also written straight into the views, because they are only known once
            // the check has finished.
            findViewById<TextView>(R.id.a8q).apply {
                visibility = View.VISIBLE
                text = msg
            }
            findViewById<TextView>(R.id.a_u).text = negativeText
            findViewById<TextView>(R.id.aad).text = positiveText

        }
    }
}
