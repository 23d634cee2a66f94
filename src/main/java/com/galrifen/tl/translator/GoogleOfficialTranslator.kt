/*
 * Translates through an API-key endpoint. translate attaches an empty WordDict for the source
 * text, calls fetchData up to five times until a non-empty body arrives, and passes that body to
 * the injected parser. fetchData stores the HTTP status, or -100 with the exception message on
 * IOException, and returns a body only for status 200.
 */
package com.galrifen.tl.translator

import com.galrifen.tl.translator.iterface.IDataParser
import com.galrifen.tl.translator.iterface.ITranslator
import com.galrifen.tl.translator.model.TranslateData
import com.galrifen.tl.translator.respo.googleOfficial
import okhttp3.Response
import java.io.IOException

class GoogleOfficialTranslator(private val mKey: String, private val mParser: IDataParser) : ITranslator {

    companion object;

    override suspend fun translate(data: TranslateData): TransResult {
        val result = TransResult(1, data.fromLanguage, data.toLanguage)
        result.word = WordDict(data.source)

        // An empty key skips every request, so the result is returned with its status and text
        // unchanged.
        if (mKey.isEmpty()) return result

        var retry = 0
        while (retry++ < 5) {
            val rawData: String? = fetchData(data.source, data.toLanguage, result)
            if (!rawData.isNullOrEmpty()) {
                parseData(rawData, result)
                break
            }
        }
        return result
    }

    override fun getChannel(): Int = 3

    override fun isSupport(source: String, target: String): Boolean {
        return true
    }

    override fun parseData(data: String, result: TransResult) {
        mParser.parse(data, result)
    }

    private fun fetchData(
        source: String, to: String,
        result: TransResult
    ): String? {
        try {
            val response: Response = googleOfficial("https://translation.googleapis.com/language/translate/v2", mKey, source, to)

            result.statusCode = response.code()
            // Any status other than 200 returns null, so the caller retries, even on client
            // errors.
            if (response.code() == 200) {
                return response.body()?.string()
            } else {
                result.result = response.message()
                response.close()
            }
        } catch (e: IOException) {
            result.statusCode = -100
            result.result = e.message
        }
        return null
    }

}
