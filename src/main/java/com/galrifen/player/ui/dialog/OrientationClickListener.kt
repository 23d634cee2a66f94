/*
 * Handles taps on the three orientation rows of VideoOrientationDialog. The type (0, 1 or 2) is
 * stored under "screen_type" through AudioPreferences. The dialog then refreshes its checkmarks
 * and schedules its own dismissal, and a "setting_action" event sends the same value as its
 * "state". Any other type does nothing, and target must be a VideoOrientationDialog or the cast
 * throws.
 */
package com.galrifen.player.ui.dialog

import android.view.View
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.AudioPreferences

class OrientationClickListener(private val type:Int , val target:Any) :View.OnClickListener{
    override fun onClick(v: View?) {
        when(type){
            0 -> {
                AudioPreferences.putInt2("screen_type", 0)
                (target as VideoOrientationDialog).switchType()
                (target as VideoOrientationDialog).delayDissmiss()
                // The state string is the same number as the type, so type 1 sends state "1".
                PublishHostLocator.getHostBuilder("setting_action")
                    .put("object", "screen_orientation").put("state","0").send()
            }
            1 -> {
                AudioPreferences.putInt2("screen_type", 1)
                (target as VideoOrientationDialog).switchType()
                (target as VideoOrientationDialog).delayDissmiss()
                PublishHostLocator.getHostBuilder("setting_action")
                    .put("object", "screen_orientation").put("state","1").send()
            }
            2 -> {
                AudioPreferences.putInt2("screen_type", 2)
                (target as VideoOrientationDialog).switchType()
                (target as VideoOrientationDialog).delayDissmiss()
                PublishHostLocator.getHostBuilder("setting_action")
                    .put("object", "screen_orientation").put("state","2").send()
            }
        }
    }

}
