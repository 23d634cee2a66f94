/*
 * Signature for VideoThumbnailLoader's Glide loads, adding the same constant byte as
 * CacheSignatureKey.
 */
package com.galrifen.player.utils

import com.bumptech.glide.load.Key
import java.security.MessageDigest

// 固定的缓存签名，只写入一个字节
object ThumbnailSignatureKey : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(4.toByte())
    }
}
