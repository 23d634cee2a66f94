/*
 * Turns a switch's checked state into one stored preference flag, picked by the index given at
 * construction. The two shared companion instances keep no per-screen state. SubSettingFragment
 * can therefore attach the same object to its zoom and subtitle switches each time it builds its
 * view.
 */
package com.galrifen.player.ui.fragment

import android.text.TextUtils
import android.widget.CompoundButton
import com.galrifen.pl.base.utils.AudioPreferences

class ConstantSwitchListener(private val index: Int) :
    CompoundButton.OnCheckedChangeListener {

    /**
     * Index values must stay distinct, because when takes the first branch whose constant matches.
     */
    companion object {
        const val INDEX_ZOOM_ENABLE = 0
        const val INDEX_SUBTITLE_ALL = 1

        @JvmField
        val ZOOM_ENABLE_LISTENER = ConstantSwitchListener(INDEX_ZOOM_ENABLE)

        @JvmField
        val SUBTITLE_LISTENER = ConstantSwitchListener(INDEX_SUBTITLE_ALL)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // An index matching neither constant makes the callback do nothing.
        when (index) {
            INDEX_ZOOM_ENABLE -> {
                AudioPreferences.putBoolean2("zoom_enable", isChecked)
            }
            INDEX_SUBTITLE_ALL -> {
                if (!TextUtils.isEmpty("key_is_subtitle_customization_all")) {
                    com.google.android.material.internal.c.playerPrefs.edit()
                        .putBoolean("key_is_subtitle_customization_all", isChecked)
                        .commit()
                }
            }
        }

    }
}
