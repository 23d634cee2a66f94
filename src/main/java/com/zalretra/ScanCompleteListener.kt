package com.zalretra

/**
 * Told when a Wi-Fi scan broadcast has been handled.
 */
interface ScanCompleteListener {
    fun onComplete()
}
