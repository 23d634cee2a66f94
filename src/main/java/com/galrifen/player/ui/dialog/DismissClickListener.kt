/*
 * Click listener that closes the SubscriptionSuccessDialog passed as target; types 0 and 1 both
 * dismiss it.
 */
package com.galrifen.player.ui.dialog

import android.view.View

class DismissClickListener(private val type:Int , val target:Any) :View.OnClickListener{
    override fun onClick(v: View?) {
        when(type){
            0 ->(target as SubscriptionSuccessDialog).dismiss()
            1 ->(target as SubscriptionSuccessDialog).dismiss()
        }
    }

}
