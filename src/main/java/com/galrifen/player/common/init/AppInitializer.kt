package com.galrifen.player.common.init

import com.galrifen.base.sp.SharedPreferencesProvider
import com.galrifen.bs.AppGlobals
import com.galrifen.fb.custom.utils.PreferenceHolder

/**
 * Makes a module ready before its page opens: "Feedback" needs its preferences, which app start
 * sets up only on the full start path.
 */
object AppInitializer {
    fun initModule(name: String) {
        if (name == "Feedback" && PreferenceHolder.preferences == null) {
            PreferenceHolder.preferences = SharedPreferencesProvider.get(AppGlobals.context, "sp_custom_feedback")
        }
    }
}
