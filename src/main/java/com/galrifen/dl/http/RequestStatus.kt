/*
 * Holds the parsed request line and decodes its parameters on demand: parseParameters strips
 * "/xdownload/", Base64-decodes the rest with the URL-safe alphabet, reads it as a JSON string map
 * and caches the result.
 */
package com.galrifen.dl.http

import android.util.Base64
import com.didiglobal.booster.instrument.c
import com.google.gson.reflect.TypeToken
import com.galrifen.base.utils.JsonUtils

class RequestStatus {
    /**
     * http method(GET POST .. etc.)
     */
    var method: String? = null

    /**
     * request uri ("/xdownload/...")
     */
    var uri: String? = null

    /**
     * request query string
     */
    var queryString: String? = null

    /**
     * http protocol
     */
    var protocol: String? = null

    /**
     * is xdownload test request "/xdownload/test"
     */
    var isTestRequest: Boolean = false

    /**
     * request parameters, decoded from the URL-safe Base64 JSON after "/xdownload/" in the uri
     */
    var parameters: Map<String, String>? = null

    fun getBtHash(): String? {
        parseParameters()
        return parameters?.get("bthash")
    }

    fun parseParameters() {
        // A failed decode leaves parameters null, so the next call tries again.
        if (parameters != null) return

        val uri = uri

        if(uri == null || uri.isBlank()) {
            return
        }

        // A uri containing "xdownload/test" marks a test request, and its parameters stay null.
        isTestRequest = uri.contains("xdownload/test")

        if(isTestRequest) return

        try {

            val basedParams = uri.replace("/xdownload/", "")

            val bytes: ByteArray = Base64.decode(basedParams.toByteArray(), Base64.URL_SAFE)
            val json = String(bytes)

            this.parameters = JsonUtils.gson.fromJson<Map<String, String>>(json, ParameterMapToken().type)
        } catch (e: Throwable) {
            // Errors are logged rather than thrown, so callers see null parameters.
            c.logError("RequestStatus", "parse json map error", e)
        }
    }

    /**
     * The TypeToken subclass keeps the Map<String, String> generic type available to Gson at
     * runtime.
     */
    class ParameterMapToken : TypeToken<Map<String, String>>()

    override fun toString(): String {
        return "RequestStatus(method=$method, uri=$uri, queryString=$queryString, protocol=$protocol, parameters=$parameters)"
    }


}
