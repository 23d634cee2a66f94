package com.galrifen.pl.base.utils

/** Checks on a playback "from" value, whose numbered prefix ("1_", …) tells where playback started. */
object PrefixChecks {
    @JvmStatic
    fun isPrefixOne(from: String?): Boolean = from?.startsWith("1_") == true

    /** "2_" is the prefix of playback opened from outside the app (pull-up, deep link). */
    @JvmStatic
    fun isPrefixTwo(from: String?): Boolean = from?.startsWith("2_") == true

    @JvmStatic
    fun isPrefixThree(from: String?): Boolean = from?.startsWith("3_") == true
}
