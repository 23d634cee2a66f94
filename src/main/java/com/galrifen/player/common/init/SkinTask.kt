/*
 * Sets up the skin system at startup: creates the SkinCompatManager and SkinAppManager singletons
 * if absent, registers loaders and inflaters, then restores the saved skin. A saved skin name of
 * "light" is rewritten to "white_light" and applied at once on the calling thread; any other skin
 * is loaded in a coroutine, first removing it when bit 0 of the saved strategy is set.
 */
package com.galrifen.player.common.init

import android.app.Application
import com.galrifen.player.common.alpha.BaseTask
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.common.skin.SkinPackageLoader
import com.galrifen.player.common.skin.SkinProgressBarInflater
import com.galrifen.player.common.skin.SkinResourceProvider
import com.galrifen.player.common.skin.SkinWidgetInflater
import com.galrifen.skin.SkinCompatManager
import com.galrifen.skin.SkinViewInflater
import com.galrifen.skin.app.SkinAppManager
import com.galrifen.skin.utils.SkinPreference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SkinTask(private val application: Application) : BaseTask("SkinTask", true) {

    override fun run() {
        // Double-checked creation of the skin singletons
        if (SkinCompatManager.instance == null) {
            synchronized(SkinCompatManager::class.java) {
                if (SkinCompatManager.instance == null) {
                    SkinCompatManager.instance = SkinCompatManager(application)
                }
            }
        }
        // Placed between the two singleton creations and before the preferences are read further
        // down.
        SkinPreference.init(application)
        if (SkinAppManager.instance == null) {
            synchronized(SkinAppManager::class.java) {
                if (SkinAppManager.instance == null) {
                    SkinAppManager.instance = SkinAppManager(application)
                }
            }
        }

        val skinCompatManager = SkinCompatManager.instance
        skinCompatManager.enabled = true
        skinCompatManager.cacheEnabled = false
        skinCompatManager.autoApply = false
        skinCompatManager.strategyMap.put(2147483646, SkinPackageLoader())
        skinCompatManager.strategyMap.put(3000, SkinResourceProvider())
        skinCompatManager.hookInflaters.add(SkinProgressBarInflater())
        skinCompatManager.inflaters.add(SkinViewInflater())
        skinCompatManager.inflaters.add(SkinWidgetInflater())

        val skinManager = SkinManager.getInstance()

        var skinName: String = SkinPreference.getInstance().skinName
        // -1 is the default when no strategy is stored; all its bits are set, so -1 and 0x1 = 1
        // and an empty-preference install takes the remove-then-load path whenever a skin name
        // exists.
        val strategy = SkinPreference.getInstance().preferences.getInt("skin-strategy", -1)
        if (skinName == "light") {
            skinName = "white_light"
            SkinPreference.getInstance().skinName = skinName
            skinManager.changeSkin(skinName)
        } else {
            GlobalScope.launch {
                if ((strategy and 0x1) > 0 && skinName.isNotEmpty()) {
                    try {
                        // loadSkin sits in finally, so a skin is still loaded if removeSkin
                        // throws; that exception then leaves the coroutine.
                        skinManager.removeSkin(skinName)
                    } finally {
                        skinManager.loadSkin()
                    }
                } else {
                    skinManager.loadSkin()
                }
            }
        }
    }
}
