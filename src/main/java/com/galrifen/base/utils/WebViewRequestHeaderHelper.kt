package com.galrifen.base.utils

/** Request headers as the player keeps them with a video: one JSON object, header name to value. */
object WebViewRequestHeaderHelper {
    fun serializeExtraHeader(headers: Map<String, String>): String = JsonUtils.toJson(headers)
}
