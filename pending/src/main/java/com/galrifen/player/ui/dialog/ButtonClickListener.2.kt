package com.galrifen.player.ui.dialog

import android.view.View

class ButtonClickListener(
    val index: Int,
    val owner: PluginDownloadDialog
) : View.OnClickListener {
    /**
     * Index 0 fires the positive callback and index 1 the negative one. Any other index does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
                owner.positiveClickCallback?.invoke(owner)
            }
            1 -> {
                owner.negativeClickCallback?.invoke(owner)
            }
        }
    }
}
