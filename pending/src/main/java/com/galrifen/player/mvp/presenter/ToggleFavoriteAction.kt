/*
 * Handles a favorite toggle for one dialog row: if onToggle returns true the dialog closes,
 * otherwise the row's icon and text change in place.
 */
package com.galrifen.player.mvp.presenter

import com.veltetor.videoplaymd.R
import com.galrifen.au.player.ui.dialog.BottomListDialog

private class ToggleFavoriteAction(
        private val holder: OperationItemSelectedLambda,
        private val dialog: BottomListDialog,
        private val position: Int
    ) : (Boolean) -> Unit {
        override fun invoke(in_playlist: Boolean) {
            val action = holder.outer.onToggle

            // A missing handler or a false result both fall through to the in-place row update.
            if(action?.invoke(in_playlist) == true) {
                dialog.dismiss()
            } else {
                if (in_playlist) {
                    holder.item.iconRes = R.drawable.vw
                    holder.item.setContent(
                        holder.outer.presenter.context?.resources?.getString(R.string.ek) ?: ""
                    )
                } else {
                    holder.item.iconRes = R.drawable.tu
                    holder.item.setContent(
                        holder.outer.presenter.context?.resources?.getString(R.string.f6) ?: ""
                    )
                }
                // Redraws only the row at position after its icon and content change.
                dialog.updateItem(position)

            }
        }
    }
