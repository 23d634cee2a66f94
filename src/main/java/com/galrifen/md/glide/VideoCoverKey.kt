/*
 * Cache key for VideoCoverModel. Equality and hash follow the model, while the disk digest mixes
 * the path with two extra bytes.
 */
package com.galrifen.md.glide

import com.bumptech.glide.load.Key
import java.security.MessageDigest

class VideoCoverKey(val model: VideoCoverModel) : Key {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The trailing 0/1 byte comes from a nullness check, so one path can map to two different
        // disk entries.
        messageDigest.update(model.path.toByteArray(Key.CHARSET))
        messageDigest.update(4.toByte())
        messageDigest.update((if (com.google.android.material.internal.c.audioClassLoader != null) 1 else 0).toByte())
    }

    override fun equals(other: Any?): Boolean {
        return other is VideoCoverKey && other.model == model
    }

    override fun hashCode(): Int {
        return model.hashCode()
    }

    override fun toString(): String {
        return "CustomVideoModelKey{model=$model}"
    }
}
