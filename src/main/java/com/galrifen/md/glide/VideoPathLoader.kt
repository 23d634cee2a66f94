/*
 * Glide loader from a path string to the embedded picture of an audio file, returned as a
 * ByteBuffer. handles accepts every string, so the real gate is buildLoadData: it returns null
 * unless the extension is in MediaConfig.audioExtensions, and a null lets Glide try other
 * registered loaders. The fetcher reads the picture with a lazily created MediaMetadataRetriever
 * and releases it in cleanup.
 */
package com.galrifen.md.glide

import android.media.MediaMetadataRetriever
import android.text.TextUtils
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoader.LoadData
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.constant.MediaConfig
import java.nio.ByteBuffer

class VideoPathLoader : ModelLoader<String, ByteBuffer> {

    override fun buildLoadData(
        model: String, width: Int, height: Int, options: Options
    ): LoadData<ByteBuffer>? {
        val extension = CommonUtils.getFileExtension(model)
        // Both conditions must hold. The raw path string becomes the cache key through ObjectKey,
        // so the same file reached through a differently written path is cached twice.
        return if (!TextUtils.isEmpty(extension) && MediaConfig.audioExtensions.contains(extension)) {
            LoadData(ObjectKey(model), VideoPathFetcher(model))
        } else {
            null
        }
    }

    override fun handles(model: String): Boolean {
        return true
    }

    class VideoPathFetcher(private val path: String) : DataFetcher<ByteBuffer> {

        private val retriever by lazy { MediaMetadataRetriever() }

        /**
         * Touching the lazy retriever here creates one if loadData never ran, then releases it.
         */
        override fun cleanup() {
            retriever.release()
        }

        override fun getDataClass(): Class<ByteBuffer> {
            return ByteBuffer::class.java
        }

        override fun cancel() {

        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in ByteBuffer>) {
            try {
                retriever.setDataSource(path)
                val picture = retriever.embeddedPicture
                // Only a non-empty byte array succeeds. A null or empty array, or a thrown
                // exception, ends in onLoadFailed with an IllegalStateException.
                if (picture?.isNotEmpty() == true) {
                    callback.onDataReady(ByteBuffer.wrap(picture))
                } else {
                    callback.onLoadFailed(IllegalStateException("no cover"))
                }
            } catch (e: Exception) {
                callback.onLoadFailed(IllegalStateException("load failed"))
            }
        }
    }

    class Factory : ModelLoaderFactory<String, ByteBuffer> {

        override fun teardown() {
        }

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, ByteBuffer> {
            return VideoPathLoader()
        }
    }
}
