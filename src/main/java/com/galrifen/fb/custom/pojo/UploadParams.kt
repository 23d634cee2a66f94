package com.galrifen.fb.custom.pojo

/**
 * Where feedback goes: host, the feedback api, the temp-upload api and the local log folder.
 */
class UploadParams private constructor(
    val host: String,
    val api: String,
    val upLoadFileApi: String,
    val logPath: String?
) {
    class Builder {
        private var host = ""
        private var api = ""
        private var upLoadFileApi = ""
        private var logPath: String? = null

        fun host(host: String) = apply { this.host = host }
        fun api(api: String) = apply { this.api = api }
        fun upLoadFileApi(api: String) = apply { this.upLoadFileApi = api }
        fun logPath(path: String?) = apply { this.logPath = path }
        fun build() = UploadParams(host, api, upLoadFileApi, logPath)
    }
}
