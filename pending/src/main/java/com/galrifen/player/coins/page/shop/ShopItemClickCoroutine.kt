package com.galrifen.player.coins.page.shop

import com.galrifen.player.coins.bean.Product
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.coins.util.CoinsUtils

/**
 * Deducts the price from the current balance and reloads the shop only inside the claimTask
 * callback.
 */
suspend fun ShopItemClickCoroutine(fragment: ShopFragment, product: Product) {
    val pm = CoinsUtils.getProduct()
    pm.claimTask(product, fragment.childFragmentManager) {
        CoinManager.setCoins(CoinManager.coinsCount - product.price)
        fragment.vm().loadData()
    }
}
