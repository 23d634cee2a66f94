/*
 * Handles a JavaScript bridge message that asks for a reward. The JSON payload gives a type and an
 * amount. For either handled type, an ad is shown through the coins center, and its callback
 * grants the amount and refreshes the coins center.
 */
package com.galrifen.player.coins.webevent

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.veltetor.videoplaymd.R
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.coins.page.web.WebPageProvider
import com.galrifen.player.coins.util.CoinsUtils
import org.json.JSONObject

class JsRewardBridge(
    private val webPage: WebPageProvider
) : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction?) {
        val reward = JSONObject(data)
        val type = reward.optString("type")
        // Missing keys fall back to the optString and optInt defaults; any type other than power
        // or coin is ignored.
        val value = reward.optInt("value")
        when (type) {
            "power" -> {
                // The power branch grants lives: an impression is reported before the ad, and a
                // click is reported in the callback before the life is added.
                CoinsUtils.reportCoinsAction(
                    "object" to "vitality_action",
                    "act" to "imp",
                    "page" to "game_reward_dialog"
                )
                CoinsUtils.getCoinsCenter().showAd(
                    webPage.fragment, value, R.drawable.ic_reward_vitality, { isDouble: Boolean ->
                        CoinsUtils.reportCoinsAction(
                            "object" to "vitality_action",
                            "act" to "click",
                            "page" to "game_reward_dialog"
                        )
                        CoinManager.addLife(value, "game_reward_dialog")
                        CoinsUtils.getCoinsCenter().refresh()
                    })
            }

            "coin" -> CoinsUtils.getCoinsCenter().showAd(webPage.fragment, value, R.drawable.ic_reward_coin, { isDouble: Boolean ->
                CoinManager.addCoins(value, "ludo_reward_dialog")
                CoinsUtils.getCoinsCenter().refresh()
            })
        }
    }
}
