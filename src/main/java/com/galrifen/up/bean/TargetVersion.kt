/*
 * Gson-mapped rule that decides which installed version codes an update targets. The rule is
 * either an explicit list under vercs or a min_verc to max_verc range.
 */
package com.galrifen.up.bean

import com.google.gson.annotations.SerializedName

class TargetVersion {

    @SerializedName("min_verc")
    private var minVersionCode: Long = 0L

    @SerializedName("max_verc")
    private var maxVersionCode: Long = 0L

    @SerializedName("vercs")
    private val versionCodes = arrayListOf<Long>()

    // An explicit version list takes precedence; otherwise the min/max range applies,
    // with a zero bound left open when the other bound is set.
    fun isAllowed(versionCode: Long): Boolean {
        return when {
            versionCodes.isNotEmpty() -> versionCodes.contains(versionCode)
            // Example: min 100 and max 0 allows 150 but rejects 99; min 0 and max 200 allows
            // anything up to 200.
            maxVersionCode == 0L && minVersionCode > 0L -> versionCode >= minVersionCode
            maxVersionCode > 0L && minVersionCode == 0L -> versionCode <= maxVersionCode
            else -> minVersionCode <= versionCode && maxVersionCode >= versionCode
        }
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.apply {
            append("{")
            append("max_verc=$maxVersionCode \n")
            append("min_verc=$minVersionCode \n")
            append("[")
            versionCodes.forEach {
                append("$it,")
            }
            // Removes the trailing comma left by the loop, so codes 1 and 2 print as [1,2]; an
            // empty list prints as [].
            if (versionCodes.isNotEmpty()) {
                deleteCharAt(lastIndex)
            }
            append("]")
            append("}")
        }
        return builder.toString()
    }
}
