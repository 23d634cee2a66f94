package com.galrifen.dl.publish

import com.galrifen.dl.cache.CacheConfig
import java.io.File
import okhttp3.Interceptor

//Make sure this class is immutable
data class DownloadConfig(val downloadDir: File?,
                          val maxDownloadTask: Int,
                          val cacheConfig: CacheConfig,
                          val downloadFilePostProcessors: List<FileResolver>,
                          val encryptVideoDataSourceFactory: StreamOpener?,
                          val databaseDir: File?,
                          val interceptors: List<Interceptor>,
                          val taskKeyFactory: UrlResolver,
                          val wifiOnly: Boolean,
                          val debugMode: Boolean,
                          val btInfoHost: String,
                          val customDataSourceProvider: StreamFactory?,
                          val maxBtDownloadSpeed:Int,
                          val maxBtUploadSpeed:Int,
                          val hlsFileMergeAction:PublishCallback?)
