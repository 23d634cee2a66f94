/*
 * Parses the response body as a JSON object and takes its "data" member as a string. It returns
 * that string unchanged when the shared NetworkParams instance has no cryptoHandler, and otherwise
 * returns it through ContentCrypto.decrypt.
 */
package com.galrifen.recg

import com.galrifen.feature.base.publish.crypto.ContentCrypto
import com.galrifen.nw.NetworkParams
import com.galrifen.network.okhttp.CachedRequest
import com.galrifen.nw.publish.JsonCallback

class EncodedJsonParser(requestConfig: CachedRequest.RequestConfig) :
    JsonCallback(requestConfig) {
    override fun parseResponse(data: String): String {
        val json = jsonParser.parse(data).asJsonObject
        val jsonElement = json["data"].asString
        return if (NetworkParams.getInstance().cryptoHandler == null) {
            jsonElement
        } else {
            ContentCrypto.decrypt(jsonElement)
        }
    }
}
