package com.galrifen.dl.publish

import com.galrifen.download.DownloadDispatcher
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

/**
 * Used to intercept the prepared task which is ready to start as request
 */
abstract class TaskParamInterceptor : Interceptor {

    @Throws(IOException::class)
    abstract fun interceptTask(chain: Interceptor.Chain?, taskInfo: TaskInfo?): Response

    override fun intercept(chain: Interceptor.Chain): Response {
        // Throws ClassCastException unless OkHttp passes its RealInterceptorChain.
        val realChain = chain as RealInterceptorChain
        val requestId = realChain.request().tag()
        // The request tag holds the task key of the download task
        val memoryTask = if (requestId is String) DownloadDispatcher.taskByKey[requestId] else null
        // A request with a non-String tag, or with no matching entry in taskMap, reaches
        // interceptTask with a null TaskInfo.
        return interceptTask(chain, memoryTask?.taskInfo)
    }

}
