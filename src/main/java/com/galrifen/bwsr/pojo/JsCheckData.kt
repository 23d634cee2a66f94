/*
 * Check settings that Gson maps from the analytics_type, check_type, root_match, ua and support
 * keys. Unset fields keep their defaults: an empty checkType, a rootMatch of zero and a false
 * support flag. Equality compares all five fields by value.
 */
package com.galrifen.bwsr.pojo

import com.google.gson.annotations.SerializedName

class JsCheckData {
    @SerializedName("analytics_type")
    private var analyticsType: String? = null

    @SerializedName("check_type")
    var checkType: String = ""

    @SerializedName("root_match")
    private var rootMatch: Int = 0

    @SerializedName("ua")
    var ua: String? = null

    @SerializedName("support")
    var support: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JsCheckData) return false
        if (analyticsType != other.analyticsType) return false
        if (checkType != other.checkType) return false
        if (rootMatch != other.rootMatch) return false

        if (ua != other.ua) return false
        if (support != other.support) return false
        return true
    }

    /**
     * Folds the fields in declaration order with the multiply-by-31 scheme. A null string adds 0,
     * rootMatch is added as is, and support adds 1 or 0. Because equals checks the same five
     * fields, equal objects get equal hashes.
     */
    override fun hashCode(): Int {
        var result = analyticsType?.hashCode() ?: 0
        result = 31 * result + (checkType?.hashCode() ?: 0)
        result = 31 * result + rootMatch
        result = 31 * result + (ua?.hashCode() ?: 0)
        result = 31 * result + (if (support) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "JsCheckData(analyticsType=$analyticsType, checkType=$checkType, rootMatch=$rootMatch, ua=$ua, isSupport=$support)"
    }
}
