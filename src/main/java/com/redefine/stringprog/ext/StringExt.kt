package com.redefine.stringprog.ext

// The code's string hiding: each form returns its argument as it is.

object a {
    @JvmStatic
    fun a(s: String): String = s
}

object StringExt {
    @JvmStatic
    fun decode(s: String): String = s

    @JvmStatic
    fun shift(s: String): String = s
}

val String.string2prog: String
    get() = this
