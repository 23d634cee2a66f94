/*
 * Reports a remote-config fetch: hides the progress dialog, shows a success or failure toast, then
 * removes itself from RemoteConfig.listeners so it acts only once.
 */
package com.galrifen.player.ui.fragment

import android.app.Dialog
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.publish.PublishCallback

class RemoteConfigFetchListener(private val dialog: Dialog): PublishCallback{
    override fun onResult(success: Boolean) {
        dialog.hide()
        ToastUtils.showToastWithStyle(if (success) "Fetch remote config succ!!" else "Fetch remote config fail!!")
        RemoteConfig.listeners.remove(this)
    }
}
