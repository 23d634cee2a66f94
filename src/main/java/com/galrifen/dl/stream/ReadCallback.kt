package com.galrifen.dl.stream

/**
 * Told around each read of a data source: whether the read goes to the network, and how many bytes
 * it gave (-1 at the end) in how many milliseconds.
 */
interface ReadCallback {
    fun onReadStart(fromNetwork: Boolean)

    fun onReadFinish(read: Int, fromNetwork: Boolean, costMillis: Long)
}
