package com.galrifen.nw

/**
 * Entry to the network module's shared parameters.
 */
object NetworkManager : com.galrifen.nw.publish.NetworkManager {
    @JvmStatic
    fun getAllPublicParams(): Map<String, String> = NetworkParams.getAllPublicParams()

    override fun getBucket(): Int = NetworkParams.bucket
}
