/*
 * Glide loader that pulls the embedded picture out of the media file behind a MusicCoverModel and
 * returns it as a ByteBuffer. buildLoadData pairs an ObjectKey of the model with a fetcher. The
 * fetcher opens a MediaMetadataRetriever on the model's path in loadData and releases it in
 * cleanup.
 */
package com.galrifen.md.glide

import android.media.MediaMetadataRetriever
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoader.LoadData
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import java.nio.ByteBuffer

class VideoCoverLoader : ModelLoader<MusicCoverModel, ByteBuffer> {

    override fun buildLoadData(
        model: MusicCoverModel, width: Int, height: Int, options: Options
    ): LoadData<ByteBuffer> {
        // Cache hits depend on MusicCoverModel's own equals and hashCode, since ObjectKey compares
        // the wrapped object.
        return LoadData(ObjectKey(model), VideoCoverFetcher(model))
    }

    override fun handles(model: MusicCoverModel): Boolean {
        return true
    }

    class VideoCoverFetcher(private val model: MusicCoverModel) : DataFetcher<ByteBuffer> {

        /**
         * Created on first use, so cleanup still creates and releases one even if loadData never
         * ran.
         */
        private val retriever by lazy { MediaMetadataRetriever() }

        override fun cleanup() {
            retriever.release()
        }

        override fun getDataClass(): Class<ByteBuffer> {
            return ByteBuffer::class.java
        }

        /**
         * There is nothing to stop, because loadData runs to completion on the calling thread.
         */
        override fun cancel() {

        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in ByteBuffer>) {
            try {
                retriever.setDataSource(model.path)
                val picture = retriever.embeddedPicture
                // A null or zero-length picture is reported as a failure rather than as an empty
                // buffer. Any exception from the retriever is replaced by a generic failure.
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

    class Factory : ModelLoaderFactory<MusicCoverModel, ByteBuffer> {

        override fun teardown() {
        }

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<MusicCoverModel, ByteBuffer> {
            return VideoCoverLoader()
        }
    }
}
