package com.galrifen.subt.model

import com.google.gson.annotations.SerializedName

/**
 * One subtitle found online. The REST search returns these fields as JSON (read by Gson), the XML-RPC
 * search as a struct of the same names.
 */
class OSubtitle(
    @SerializedName("SubFileName") var subFileName: String = "",
    @SerializedName("SubFormat") var subFormat: String = "",
    @SerializedName("SubSize") var subSize: String = "0",
    @SerializedName("LanguageName") var languageName: String = "",
    @SerializedName("MovieTimeMS") var movieTimeMS: Long = 0L,
    @SerializedName("SubDownloadLink") var subDownloadLink: String = ""
) {
    companion object {
        @JvmStatic
        fun fromMap(map: Map<*, *>) = OSubtitle(
            map["SubFileName"]?.toString() ?: "",
            map["SubFormat"]?.toString() ?: "",
            map["SubSize"]?.toString() ?: "0",
            map["LanguageName"]?.toString() ?: "",
            map["MovieTimeMS"]?.toString()?.toLongOrNull() ?: 0L,
            map["SubDownloadLink"]?.toString() ?: ""
        )
    }
}
