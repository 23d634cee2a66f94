package com.galrifen.player.utils.ext

import org.json.JSONException
import org.json.JSONObject

/** The request headers kept as a JSON object string (`{"referer":"..."}`) as a map; empty when the string is no JSON object. */
fun stringToMap(header: String): Map<String, String> = try {
    val json = JSONObject(header)
    json.keys().asSequence().associateWith { json.optString(it) }
} catch (e: JSONException) {
    emptyMap()
}

@JvmName("stringToMapExt") fun String.stringToMap(): Map<String, String> = stringToMap(this)
