/*
 * Maps an index to a MainFragment page switch: 0 selects video, 1 TV, 2 audio and 3 document. The
 * target is cast to MainFragment only on click, so a target of any other type throws
 * ClassCastException, and any index outside 0 to 3 throws NullPointerException.
 */
package com.galrifen.player.ui.fragment

import android.view.View
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.AppSettings
import com.galrifen.player.utils.GuideUtils

class PageSwitchClickListener(val index: Int, val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (index) {
            0 -> {
               (target as MainFragment).changePage(AppSettings.typeVideo)
            }
            1 -> {
                (target as MainFragment).changePage(AppSettings.typeTV)
            }
            2 -> {
                (target as MainFragment).changePage(AppSettings.typeAudio)
            }
            3 -> {
                // Mark the red point as clicked and notify its listeners
                AudioPreferences.putBoolean("sp_clicked_red_point", true)
                // Listeners run after the flag is stored, so they already see it as true, and
                // before the page switches.
                GuideUtils.listeners.forEach {
                    it()
                }
                (target as MainFragment).changePage(AppSettings.typeDocument)
            }
            else -> {
                throw NullPointerException()
            }
        }
    }
}
