/*
 * Immutable record of one redeemable item: id, name, price, banner and remote source details.
 */
package com.galrifen.player.turntable.adapter

data class Product(
    val id: String?,
    val bannerRes: Int,
    val name: String?,
    val price: Int,
    val isFunction: Boolean,
    val remoteSourceUrl: String?,
    val remoteSourceMd5: String?,
    val remoteBannerUrl: String?
)
