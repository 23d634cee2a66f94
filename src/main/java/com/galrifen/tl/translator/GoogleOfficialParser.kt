/*
 * Reads the data.translations array of a JSON object response and copies the first entry's
 * translatedText and detectedSourceLanguage into TransResult; on any parse failure it only prints
 * the stack trace.
 */
package com.galrifen.tl.translator

import com.galrifen.tl.translator.iterface.IDataParser
import org.json.JSONObject

internal class GoogleOfficialParser : IDataParser {

    override fun parse(data: String, result: TransResult) {
        try {
            val dataJson = JSONObject(data).getJSONObject("data")
            val sentences = dataJson.getJSONArray("translations")
            val first = sentences[0] as JSONObject
            val translateText = first.getString("translatedText")
            val sourceLan = first.getString("detectedSourceLanguage")
            result.result = translateText
            result.sourceLan = sourceLan
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
