package com.galrifen.player.common.net

import com.galrifen.nw.publish.RetrofitClient
import com.galrifen.player.common.net.bean.RedeemVipResult

/** Redeems a VIP or coin code with the server through [FleetsCodeApi]. */
class RedeemApi {
    private val api by lazy { RetrofitClient(com.didiglobal.booster.instrument.c.V()).create(FleetsCodeApi::class.java) }

    /** The code's result, or null when the request fails. */
    suspend fun redeem(code: String): RedeemVipResult? = try {
        api.useCode(code, "player").data
    } catch (e: Exception) {
        null
    }

    companion object {
        val instance by lazy { RedeemApi() }
    }
}
