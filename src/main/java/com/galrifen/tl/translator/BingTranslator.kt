/*
 * Sends text as a form POST to the configured url and hands the raw reply to the injected
 * IDataParser. isSupport must succeed first, because it stores the Bing code of the target in
 * mBingTargetLan, which translate needs before any request. fetchData records the status code or
 * error text into the same TransResult on every attempt.
 */
package com.galrifen.tl.translator

import com.galrifen.tl.translator.iterface.IDataParser
import com.galrifen.tl.translator.iterface.ITranslator
import com.galrifen.tl.translator.model.TranslateData
import com.galrifen.tl.translator.respo.doPostRequest
import okhttp3.FormBody
import okhttp3.Response
import java.io.IOException

class BingTranslator(private val url: String = "https://cn.bing.com/ttranslatev3"
                     , private val mParser: IDataParser): ITranslator {

    companion object;

    constructor(dataParser: IDataParser) : this(mParser = dataParser)

    override fun getChannel(): Int = 2

    /**
     * Set only by isSupport when bingSupportMap has a non-empty code for the target.
     */
    lateinit var mBingTargetLan: String

    override suspend fun translate(data: TranslateData): TransResult {
        val result = TransResult(2, data.fromLanguage, data.toLanguage)
        // Without a prior successful isSupport call, the result is returned and no request is
        // made.
        if (!::mBingTargetLan.isInitialized) return result

        var retry = 0
        // retry++ compares the old value, so retry values 0 to 4 pass: at most five attempts, and
        // the first non-empty body is parsed and ends the loop.
        while (retry++ < 5) {
            val formBuilder = FormBody.Builder()
            formBuilder.add("text", data.source)
            formBuilder.add("to", mBingTargetLan)
            formBuilder.add("fromLang", "auto-detect")
            val formBody = formBuilder.build()

            val rawData: String? = fetchData(formBody, result)
            if (rawData?.isNotEmpty() == true) {
                parseData(rawData, result)
                break
            }
        }
        return result
    }

    override fun isSupport(source: String, target: String): Boolean {
        val targetLan = bingSupportMap[target] ?: return false
        if (targetLan.isEmpty()) return false

        mBingTargetLan = targetLan
        return true
    }

    override fun parseData(data: String, result: TransResult) {
        mParser.parse(data, result)
    }

    private fun fetchData(body: FormBody, result: TransResult): String? {
        try {
            val response: Response = doPostRequest(url, body)

            // Overwritten on each attempt, so after retries it holds the last response's code; an
            // IOException instead sets -100 and stores the exception message as the result text.
            result.statusCode = response.code()
            if (response.code() == 200) {
                return response.body()?.string()
            } else {
                result.result = response.message()
                response.body()?.close()
            }
        } catch (e: IOException) {
            result.statusCode = -100
            result.result = e.message
        }
        return null
    }

}
