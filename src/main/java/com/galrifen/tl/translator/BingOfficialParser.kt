/*
 * Copies the first translation text and the detected source language from a JSON array response
 * into the given TransResult.
 */
package com.galrifen.tl.translator

import com.galrifen.tl.translator.iterface.IDataParser
import org.json.JSONArray
import org.json.JSONObject

internal class BingOfficialParser : IDataParser {

    override fun parse(data: String, result: TransResult) {
        try {
            val cache = JSONArray(data)
            val dataJson = cache[0] as JSONObject
            val cache2 = dataJson.getJSONArray("translations")
            val trans = cache2[0] as JSONObject
            val transResult = trans.getString("text")
            val sourceLan = dataJson.getJSONObject("detectedLanguage")
                    .getString("language")
            // Both fields are assigned only after every lookup succeeds, so a malformed response
            // leaves result unchanged and only prints the stack trace.
            result.result = transResult
            result.sourceLan = sourceLan
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
