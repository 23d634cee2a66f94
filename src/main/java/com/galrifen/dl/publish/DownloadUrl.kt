package com.galrifen.dl.publish

import com.google.gson.annotations.SerializedName

/**
 * @param url String
 * @param uuid String
 * @param requestHeader Map<String, String>
 * @param attachmentUrls List<AttachmentUrl>
 */
data class DownloadUrl(
    @SerializedName("url")
    val url: String,
    @SerializedName("uuid")
    val uuid: String? = null,
    @SerializedName("header")
    val requestHeader: Map<String, String>? = null,
    @SerializedName("attachment_urls")
    var attachmentUrls: List<AttachmentUrl>? = null
) {
    /** The URL's path, percent-decoded (the URL itself when it has none). */
    fun decodedPath(): String = android.net.Uri.parse(url).path ?: url
}
