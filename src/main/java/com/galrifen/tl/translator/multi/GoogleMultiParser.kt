/*
 * Parses a JSON array of arrays and takes the first string of each as one translated text. It
 * removes every <i>…</i> span and decodes the HTML to plain text.
 */
package com.galrifen.tl.translator.multi

import android.text.Html

import com.galrifen.tl.translator.iterface.multi.IMultiParser

import org.json.JSONArray

class GoogleMultiParser : IMultiParser {

    override fun parse(data: String, result: MultiTransResult) {
        try {
            val resultList = mutableListOf<String>()

            val bodyJA = JSONArray(data)
            for (i in 0 until bodyJA.length()) {
                val jsonArray = bodyJA[i] as JSONArray
                val transText = jsonArray[0] as String
                // split drops each matched span together with its contents. For example,
                // a<i>x</i>b yields a and b, which are joined as ab.
                val tagI = """<i>(.*?)</i>""".toRegex()
                    .split(transText, 0)

                val t = StringBuilder()
                tagI.forEach {
                    t.append(it)
                }

                val resultS = Html.fromHtml(t.toString()).toString()
                resultList.add(resultS)

            }

            result.result.addAll(resultList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
