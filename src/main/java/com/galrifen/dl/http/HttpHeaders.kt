/*
 * Holds HTTP header name/value pairs in a case-insensitive sorted map, so a lookup for "Range"
 * also matches "range".
 */
package com.galrifen.dl.http

import java.util.TreeMap

class HttpHeaders {
    val headers: MutableMap<String, String?>

    init {
        this.headers = TreeMap(String.CASE_INSENSITIVE_ORDER)
    }

    fun containsHeader(name: String?): Boolean {
        return headers.containsKey(name)
    }

    fun getHeader(name: String?): String? {
        return headers[name]
    }

    /**
     * A repeated name replaces the earlier value.
     */
    fun putHeader(name: String, value: String?) {
        headers[name] = value
    }

    override fun toString(): String {
        return headers.toString()
    }
}
