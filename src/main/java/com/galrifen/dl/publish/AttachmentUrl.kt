/*
 * Holds one attachment's URL, optional filename and numeric type, mapped from JSON by Gson; type
 * is private and read only through getType.
 */
package com.galrifen.dl.publish

import com.google.gson.annotations.SerializedName

data class AttachmentUrl(
        @SerializedName("url")
        val url: String,
        @SerializedName("filename")
        var filename: String? = null,
        @SerializedName("type")
        private val type: Int = 0
) {

    fun getType(): Int {
        return type
    }
}
