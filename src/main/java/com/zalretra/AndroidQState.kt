package com.zalretra

/**
 * Steps of a Wi-Fi network request on Android 10 and later.
 */
enum class AndroidQState {
    START_CONNECT_ANDROID_Q,
    AVAILABLE_ANDROID_Q,
    UNAVAILABLE_ANDROID_Q,
    LOST_ANDROID_Q
}
