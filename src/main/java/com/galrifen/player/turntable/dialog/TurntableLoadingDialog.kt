/*
 * Shows a loading dialog that plays an SVGA animation from the "turntable" remote resource bundle,
 * if that bundle is ready. The dialog notifies a stored callback whenever it is dismissed,
 * including when it dismisses itself on stop. cancelLoading is the one path that closes it without
 * notifying. Callers pass the callback through show(fragmentManager, callback).
 */
package com.galrifen.player.turntable.dialog

import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.ui.ui.SVGAnimationView
import com.galrifen.player.remoteres.RemoteResManager
import kotlinx.coroutines.launch

class TurntableLoadingDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dy
    }


    override fun initView(savedInstanceState: Bundle?) {

        // The coroutine is tied to the fragment's lifecycle. If the resource is not ready, the
        // dialog stays up with no animation.
        lifecycleScope.launch {
            val resourceInfo = RemoteResManager.getResource("turntable")
            if (resourceInfo.isReady) {
                resourceInfo.readyResource()
                requireView().findViewById<SVGAnimationView>(R.id.a4e).apply {
                    playFile(resourceInfo.resourcePath("sign_loading.svga"))
                }
            }
        }
    }

    /**
     * The callback is cleared before dismissing, so onDismiss finds null and the caller is not
     * told. This separates a caller's own cancel from other closes.
     */
    fun cancelLoading() {
        dismissCallback = null
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This runs for any dismissal, whether from a click, onStop or the system.
        dismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.t4)
        }
    }

    override fun onStop() {
        // The dialog never survives going to the background. State loss is allowed because the
        // state may already be saved by this point. This path also fires the callback through
        // onDismiss.
        dismissAllowingStateLoss()
        super.onStop()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed || manager.isStateSaved) {
            return
        }
        super.show(manager, tag)
    }

    /**
     * The callback is not saved with state, so a recreated instance notifies no one.
     */
    private var dismissCallback: (() -> Unit)? = null
    fun show(fragmentManager: FragmentManager, callback: () -> Unit) {
        this.dismissCallback = callback
        show(fragmentManager, TAG)
    }
}
