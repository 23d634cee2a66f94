/*
 * Glide signature that feeds one constant byte into every disk-cache key it signs.
 */
package com.galrifen.player.utils

import com.bumptech.glide.load.Key
import java.security.MessageDigest

// 固定的缓存签名，只写入一个字节
object CacheSignatureKey : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(4.toByte())
    }
}
