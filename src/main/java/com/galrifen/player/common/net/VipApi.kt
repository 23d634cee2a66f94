package com.galrifen.player.common.net

import com.galrifen.nw.publish.RetrofitClient
import com.galrifen.player.common.net.bean.RedeemVipResult

/** The VIP redeem-code status, asked of the server through [FleetsCodeApi]. */
object VipApi {
    private val api by lazy { RetrofitClient(com.didiglobal.booster.instrument.c.V()).create(FleetsCodeApi::class.java) }

    /** The redeemed code's status, or null when the request fails. */
    suspend fun fetchRedeemStatus(): RedeemVipResult? = try {
        api.verifyCode(System.currentTimeMillis(), "vip", "player").data
    } catch (e: Exception) {
        null
    }
}
