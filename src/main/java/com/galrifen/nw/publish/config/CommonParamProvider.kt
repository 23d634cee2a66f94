package com.galrifen.nw.publish.config

/**
 * The app's own request parameters and language, handed to the network module as its callback.
 */
interface CommonParamProvider : RequestCallback {
    val params: Map<String, String>

    fun getLocaleLanguage(): String
}
