package com.galrifen.fb.custom.pojo

import java.io.Serializable

/**
 * One field of the feedback form. type is "textarea", "input", "video", "image" or "single";
 * value holds what the user entered (text, net paths or the chosen option).
 */
class FormInfo(
    val label: String?,
    val required: Boolean?,
    val limit: Int?,
    val type: String?,
    val placeholder: String? = null
) : Serializable {
    var value: Any? = null
    var canBeModified: Boolean? = null
    var cutFile = false
    var options: List<String>? = null
}
