/*
 * Loads the shop product list on `viewModelScope` from `CoinsUtils.getProduct().fetchTasks` and
 * publishes it under `BINDING_SHOP_LIST_DATA`. `ShopFragment` binds its grid to that key, so each
 * call to `loadData` replaces the displayed list.
 */
package com.galrifen.player.coins.page.shop

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.player.coins.util.CoinsUtils
import kotlinx.coroutines.launch

class ShopViewModel(context: Context) : AndroidViewModel(context) {

    fun loadData() {
        viewModelScope.launch {
			CoinsUtils.getProduct().fetchTasks(context).let {
                setBindingValue(BINDING_SHOP_LIST_DATA, it)
            }
        }
    }

    companion object {
        /**
         * The same key must be used by `ShopFragment.bind` for the data to reach the grid.
         */
        const val BINDING_SHOP_LIST_DATA = "shop_list_data"
    }

}
