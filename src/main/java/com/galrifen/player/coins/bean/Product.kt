package com.galrifen.player.coins.bean

import androidx.annotation.DrawableRes

data class Product(
    val id: String, // Product ID
    @DrawableRes val bannerRes: Int, // 资源图
    val name: String, // 名称
    val price: Int, // 金币价格
    val isFunction: Boolean, // 是否为功能
    val remoteSourceUrl: String? = null, // 下载地址
    val remoteSourceMd5: String? = null, // 资源 md5
    val remoteBannerUrl: String? = null, // 远端资源图
) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore isSelected and
     * localPath.
     */
    var isSelected: Boolean = false // 是否选中

    // 本地资源保存的路径
    var localPath: String = ""
}
