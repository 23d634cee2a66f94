package com.galrifen.player.utils.ext

import com.galrifen.dl.db.StringMapConverter
import com.google.gson.JsonParseException

/** The request headers kept as a JSON object string (`{"referer":"..."}`) as a map, read as the download database reads them; empty when the string is no JSON object. */
fun stringToMap(header: String): Map<String, String> = try {
    StringMapConverter().toMap(header) ?: emptyMap()
} catch (e: JsonParseException) {
    emptyMap()
}

@JvmName("stringToMapExt") fun String.stringToMap(): Map<String, String> = stringToMap(this)
