/*
 * Parses a JSON object whose items array holds objects with a text field, and appends each text in
 * order to the result list.
 */
package com.galrifen.tl.translator.multi

import com.galrifen.tl.translator.iterface.multi.IMultiParser

import org.json.JSONObject

class BingMultiParser : IMultiParser {

    override fun parse(data: String, result: MultiTransResult) {
        try {
            val resultList = mutableListOf<String>()
            val bodyJO = JSONObject(data)
            val items = bodyJO.getJSONArray("items")
            for (i in 0 until items.length()) {
                val itemJO = items[i] as JSONObject
                resultList.add(itemJO.getString("text"))
            }
            // Texts are collected first and added all at once, so a malformed item leaves
            // result.result unchanged.
            result.result.addAll(resultList)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
