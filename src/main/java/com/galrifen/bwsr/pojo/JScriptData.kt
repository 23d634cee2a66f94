/*
 * Holds one script string that Gson reads from the js_data key. Equality and hash use only that
 * string, so two instances whose scripts are equal, or both null, count as equal.
 */
package com.galrifen.bwsr.pojo

import com.google.gson.annotations.SerializedName

class JScriptData {

    @SerializedName("js_data")
    private var jsData: String? = null


    fun getJsData(): String? {
        return jsData
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JScriptData) return false
        if (jsData != other.jsData) return false
        return true
    }

    override fun hashCode(): Int {
        return jsData?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "JScriptData(js=$jsData)"
    }
}
