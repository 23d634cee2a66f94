/*
 * Glide model loader that turns a local path or document URI string into a VideoCoverModel for
 * video files. buildLoadData first needs a file name, taken from the document URI or from an
 * existing File, then decides by MediaConfig.filter or by video extension. CoverFetcher hands the
 * model on unchanged, so producing the image is left to a later Glide stage that handles
 * VideoCoverModel. Factory creates a fresh loader for each build.
 */
package com.galrifen.md.glide

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoader.LoadData
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.constant.MediaConfig
import java.io.File

class CoverPathLoader : ModelLoader<String, VideoCoverModel> {

    override fun handles(model: String): Boolean {
        // Strings starting with "http" are left to other loaders; every other string reaches
        // buildLoadData.
        return !model.startsWith("http")
    }

    override fun buildLoadData(
        model: String, width: Int, height: Int, options: Options
    ): LoadData<VideoCoverModel>? {
        var fileName = if (CommonUtils.isDocumentUri(model)) {
            CommonUtils.stringToDocumentFile(model)?.name
        } else {
            null
        }
        // An existing plain file overrides the document name. A string that is neither a document
        // URI nor an existing file gets no name, and the load ends with null here.
        if (File(model).exists()) {
            fileName = File(model).name
        }
        if (fileName.isNullOrEmpty()) {
            return null
        }

        var shouldLoad: Boolean
        // A configured filter fully replaces the extension check. Without one, "/sdcard/a.mp4"
        // loads when "mp4" is in videoExtensions, because the test is endsWith(".mp4").
        MediaConfig.filter?.let {
            shouldLoad = it.invoke(model)
        } ?: kotlin.run {
            shouldLoad = MediaConfig.videoExtensions.any { model.endsWith(".$it") }
        }

        return if (shouldLoad) {
            val coverModel = VideoCoverModel(model)
            LoadData(VideoCoverKey(coverModel), CoverFetcher(coverModel))
        } else {
            null
        }
    }

    class CoverFetcher(private val model: VideoCoverModel) : DataFetcher<VideoCoverModel> {

        override fun cleanup() {
        }

        override fun getDataClass(): Class<VideoCoverModel> {
            return VideoCoverModel::class.java
        }

        override fun cancel() {
        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }

        override fun loadData(
            priority: Priority, callback: DataFetcher.DataCallback<in VideoCoverModel>
        ) {
            callback.onDataReady(model)
        }
    }

    class Factory : ModelLoaderFactory<String, VideoCoverModel> {

        override fun teardown() {
        }

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, VideoCoverModel> {
            return CoverPathLoader()
        }
    }
}
