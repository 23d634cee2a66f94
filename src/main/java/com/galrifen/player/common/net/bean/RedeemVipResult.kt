/*
 * Holds one reply to a VIP redemption request, with Gson filling each field from the JSON key
 * named in its annotation.
 */
package com.galrifen.player.common.net.bean

import com.google.gson.annotations.SerializedName

data class RedeemVipResult(
    @SerializedName("result")
    val result: Int,
    @SerializedName("msg")
    val msg: String?,
    @SerializedName("expire_time")
    val expireTime: Long,
    @SerializedName("type")
    val type: String?,
    @SerializedName("coin")
    val coin: Int
)
