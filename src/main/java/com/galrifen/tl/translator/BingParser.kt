/*
 * Extracts the first translation text and the detected language code from a JSON array response
 * into TransResult, reading the same fields as BingOfficialParser.
 */
package com.galrifen.tl.translator

import com.galrifen.tl.translator.iterface.IDataParser
import org.json.JSONArray
import org.json.JSONObject

internal class BingParser : IDataParser {
    override fun parse(data: String, result: TransResult) {
        try {
            val json = JSONArray(data)
            val topStruct = json.get(0) as JSONObject
            val tranArr = topStruct.getJSONArray("translations")
            val tranJson = tranArr.get(0) as JSONObject
            val transResult = tranJson.getString("text")
            // result.result is written before the language lookup, so a response without
            // detectedLanguage still keeps its text while sourceLan stays unchanged.
            result.result = transResult
            val sourceLan = topStruct.getJSONObject("detectedLanguage").getString("language")
            result.sourceLan = sourceLan
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
