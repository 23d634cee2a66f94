/*
 * Loads the skin catalogue, lets the user buy a skin with coins, and previews a chosen skin,
 * reporting every outcome to the UI through fireEvent. requestSkinListData merges the remote skin
 * list into the Room table and emits the stored rows. redeem updates the coin balance and the
 * persisted list of owned skin names. requestChangeSkin shows a loading state only when a remote
 * skin still has to be fetched, then always ends by hiding it.
 */
package com.galrifen.player.ui.fragment

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.didiglobal.booster.instrument.c
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.common.skin.Skin
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.manager.SkinDownloader
import com.galrifen.player.room.manager.DatabaseManager as RoomDatabaseManager
import com.galrifen.player.turntable.viewmodel.TurntableViewModel
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import kotlinx.coroutines.launch

class SkinPreViewModel(context: Context) : TurntableViewModel(context) {

    companion object

    fun requestSkinListData() {
        viewModelScope.launch {
            // Read the stored rows first, so they are what gets emitted whenever the remote list
            // is empty.
            var dbData = RoomDatabaseManager.instance.skinDao.getAll()
            // RemoteConfig must be initialised before the remote skin config is read below.
            Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
            val list = RemoteConfig.getFunctionConfig("app_ui", "skin")
            // An empty ArrayList is passed as the fallback value for the "skins" key.
            val skins = list.getObjectOfType<List<Skin>>(
                "skins",
                object : TypeToken<List<Skin?>?>() {}.type,
                ArrayList<Skin>()
            )


            // Unlike SkinViewModel, no stored rows are deleted here; remote skins are only
            // inserted over the existing ones.
            if (skins!=null&&skins.isNotEmpty()){
                //插入远程的
                RoomDatabaseManager.instance.skinDao.insertAll(skins)
                // Re-read after insertAll so the emitted list holds local and remote rows
                // together.
                dbData = RoomDatabaseManager.instance.skinDao.getAll()
            }
            c.d1(dbData)
            // "list_data" carries the rows, and "list_data_not_empty" follows it after every load.
            fireEvent("list_data", dbData)
            fireEvent("list_data_not_empty")
        }
    }

    fun redeem(skin: Skin) {
        c.logDebug("SkinPreViewModel","redeem skin")
        // The price is subtracted straight from the balance, e.g. 500 coins minus a price of 120
        // stores 380, and the event below carries 380.
        CoinManager.setCoins(CoinManager.coinsCount - skin.price)
        // 更新余额
        fireEvent("event_credits_change", CoinManager.coinsCount)
        // 更新已拥有主题
        val redeemList = AudioPreferences.getSerializableList<String>("redeem_product")
        // With no saved list yet, a new mutable list is started; a repeat redeem appends the same
        // realName again.
        val productList = redeemList ?: mutableListOf()
        productList.add(skin.realName)
        // The whole list is written back under "redeem_product", replacing the previous value.
        AudioPreferences.putSerializableList("redeem_product", productList)
    }

    fun requestChangeSkin(skin: Skin) {
        viewModelScope.launch {
            try {
                c.logDebug("SkinPreViewModel","requestChangeSkin start")
                // Local skins and already-downloaded remote skins, checked by URL and MD5, skip
                // the loading indicator.
                if (!skin.local) {
                    if (!SkinDownloader
                            .isSkinDownloaded(skin.remoteSourceUrl, skin.remoteSourceMd5)
                    ) {
                        c.logDebug("SkinPreViewModel","requestChangeSkin download skin")
                        fireEvent("show_loading")
                    }
                }
                c.logDebug("SkinPreViewModel","requestChangeSkin loadSkin start")
                SkinManager.getInstance().previewSkin(skin)
                // "hide_loading" is sent on success and in the catch block, even when
                // "show_loading" was never sent.
                fireEvent("hide_loading")
                c.logDebug("SkinPreViewModel","requestChangeSkin loadSkin success")
            } catch (e: Exception) {
                c.logDebug("SkinPreViewModel","requestChangeSkin error ${e.message}")
                ToastUtils.showToastDetailed("Fail")
                fireEvent("hide_loading")
            }
        }
    }
}
