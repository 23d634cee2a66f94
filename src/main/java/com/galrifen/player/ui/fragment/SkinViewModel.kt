/*
 * Builds the skin list for the skin screen from the Room table and the remote config. When the
 * remote list has entries, it first prunes stale stored skins, then inserts the remote ones. The
 * result is published as a binding value instead of an event.
 */
package com.galrifen.player.ui.fragment

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.gson.reflect.TypeToken
import com.didiglobal.booster.instrument.c
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.player.common.skin.Skin
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.room.manager.DatabaseManager as RoomDatabaseManager
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import kotlinx.coroutines.launch

class SkinViewModel(context: Context) : AndroidViewModel(context) {

    companion object {
        /**
         * Binding key under which the skin list is published.
         */
        private const val NET = "list_data"
    }

    fun requestSkinListData() {
        viewModelScope.launch {
            var dbData = RoomDatabaseManager.instance.skinDao.getAll()
            Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
            val list = RemoteConfig.getFunctionConfig("app_ui", "skin")
            val skins = list.getObjectOfType<List<Skin>>(
                "skins",
                object : TypeToken<List<Skin?>?>() {}.type,
                ArrayList<Skin>()
            )


            if (skins!=null&&skins.isNotEmpty()){
                // Each stored skin that is neither the current skin nor a local one is deleted, so
                // the active skin and bundled skins survive the refresh.
                dbData.forEach {
                    //判断不在当前皮肤的且不是本地皮肤的删除
                    if (!SkinManager.isCurrentSkin(it)&&!it.local) RoomDatabaseManager.instance.skinDao.delete(it)
                }
                //插入远程的
                RoomDatabaseManager.instance.skinDao.insertAll(skins)
                dbData = RoomDatabaseManager.instance.skinDao.getAll()
            }
            c.d1(dbData)
            // Publishes through the binding key "list_data" rather than firing an event as
            // SkinPreViewModel does.
            setBindingValue(NET, dbData)
            fireEvent("list_data_not_empty")
        }
    }

}
