/*
 * Carries an HTTP download's thread count and speed limit beside the shared TaskParam fields; only
 * Builder can create it, and only after checking its input.
 */
package com.galrifen.dl.publish

class HttpTaskParam private constructor(
    downloadUrl: DownloadUrl,
    parentDir: String,
    filename: String,
    val threadCount: Int,
    val limitBytesPerSec: Long,
    extInfo: Any?,
    source: String,
    referrer: String
) : TaskParam(downloadUrl, parentDir, filename, extInfo, source, referrer) {

    override fun toString(): String {
        return "HttpTaskParam(threadCount=$threadCount, baseTaskParam=${super.toString()})"
    }


    class Builder(downloadUrl: DownloadUrl) : TaskParamBuilder(downloadUrl) {

        var threadCount: Int = 2
        var limitBytesPerSec: Long = 0

        /**
         * Creates the map on first use; a repeated key overwrites the earlier value.
         */
        fun addParam(key: String, value: String): Builder {
            if (params == null) {
                params = HashMap<String, String>()
            }
            params!![key] = value
            return this
        }

        fun build(): HttpTaskParam {
            // Must run first, because it fills fileDir when it is unset, so the fileDir!! below
            // holds.
            ensureDir()

            // Only 1 to 6 threads pass; 0 or 7 throws IllegalStateException.
            if (threadCount < 1 || threadCount > 6) {
                error("threadCount error!")
            }

            return HttpTaskParam(
                downloadUrl,
                fileDir!!,
                fileName ?: "",
                threadCount,
                limitBytesPerSec,
                params,
                source ?: "",
                referrer ?: ""
            )
        }

    }

}
