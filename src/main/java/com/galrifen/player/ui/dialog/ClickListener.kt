/*
 * Handles clicks on the rating dialog's controls, choosing the behaviour by the action code given
 * at construction. Code 0 submits the current star rating, and codes 1 and 2 both close the
 * dialog.
 */
package com.galrifen.player.ui.dialog

import android.view.View
import com.veltetor.videoplaymd.R
import com.galrifen.player.ui.widget.SimpleRatingBar
import com.galrifen.player.utils.EventTracker

class ClickListener(private val action: Int, private val dialog: RateGuideDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                EventTracker.getInstance().logEventPairs(
                    "rate_guide", "from", dialog.from, "act", "submit","state", dialog.findViewById<SimpleRatingBar>(R.id.z8).currentRate.toString(),
                    "item_type", "${if (dialog.hasSubmitLow) 1 else 0}"
                )
                // A rating at or above the remote threshold opens the store and fires the finish
                // callback; a lower rating goes to feedback instead. The dialog is dismissed in
                // both cases.
                val goGP = dialog.isJumpGP(dialog.findViewById<SimpleRatingBar>(R.id.z8).currentRate)
                if (goGP) {
                    RateGuideDialog.jumpToGp(dialog.context)
                    dialog.finishClickCallBack?.invoke()
                } else {
                    dialog.goFeedback(dialog.findViewById<SimpleRatingBar>(R.id.z8).currentRate)
                }
                dialog.dismiss()
            }
            1 -> {
                dialog.close()
            }
            2 -> {
                dialog.close()
            }
            else -> throw NullPointerException()
        }
    }
}
