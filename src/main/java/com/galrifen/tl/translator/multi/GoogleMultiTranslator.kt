/*
 * Translates a list of strings in batches over HTTP, rotating through tokens. handleTranslate
 * splits the input into chunks and gives each chunk two tries through handleSingleTranslate.
 * handleSingleTranslate walks the current token list and then fetches a new token, builds a URL
 * carrying a tk value from generateUrl, and posts the strings with fetchData. Each request writes
 * its status code and error message into the shared MultiTransResult, and a successful body is
 * parsed into it. defaultTranslate is a separate path that sends all strings at once with a
 * freshly fetched token.
 */
package com.galrifen.tl.translator.multi

import android.os.SystemClock
import com.galrifen.tl.translator.cur_token_key_list
import com.galrifen.tl.translator.fetchToken
import com.galrifen.tl.translator.js.JsUtils
import com.galrifen.tl.translator.iterface.multi.IMultiTranslator
import com.galrifen.tl.translator.loopToken
import com.galrifen.tl.translator.respo.googleMulti
import com.galrifen.tl.translator.utils.TranslateModelUtils
import java.io.IOException
import kotlinx.coroutines.delay
import okhttp3.FormBody

/**
 * translateMaxCount caps each chunk and is 9000 by default; channel is fixed at 5, and isSupport
 * accepts every language pair.
 */
class GoogleMultiTranslator(private var translateMaxCount: Int = 9000) : IMultiTranslator {

    companion object;

    override val channel: Int
        get() = 5

    override suspend fun translate(data: MultiTransData): MultiTransResult {
        return handleTranslate(data)
    }

    override fun parseData(data: String, result: MultiTransResult) {
        GoogleMultiParser().parse(data, result)
    }

    override fun isSupport(source: String, target: String): Boolean {
        return true
    }

    suspend fun handleTranslate(data: MultiTransData): MultiTransResult {
        val transResult = MultiTransResult(channel, data.fromLang, data.toLang)
        // Split the source into chunks of at most translateMaxCount characters
        val translateList = TranslateModelUtils.getNewTranslateList(data.sourceData, translateMaxCount)
        val size = translateList.size
        var successCount = 0
        for (translate in translateList) {
            for (j in 1..2) {
                if (handleSingleTranslate(translate.charCount, translate.translateList, data.toLang, transResult)) {
                    successCount++
                    break
                }
                // Wait 1s before retrying
                delay(1000)
            }
        }
        // All-or-nothing: if any chunk failed both tries, parsed text from the chunks that
        // succeeded is cleared, while statusCode and errorMsg keep the last attempt's values. If
        // the chunk list is empty, size and successCount are both 0 and the empty result is
        // returned as is.
        if (successCount != size) {
            transResult.result.clear()
        }
        return transResult
    }

    private fun handleSingleTranslate(loop: Int, data: List<String>, toLang: String, transResult: MultiTransResult): Boolean {
        val tokenSize = cur_token_key_list.size
        // Runs tokenSize + 1 attempts: with two tokens, i = 0 and 1 use loopToken and i = 2 calls
        // fetchToken. The bound is fixed here, but the i < size check rereads the list on each
        // pass.
        for (i in 0..tokenSize) {
            val startTime = SystemClock.elapsedRealtime()
            val token = if (i < cur_token_key_list.size) {
                loopToken()
            } else {
                fetchToken()
            }
            if (token.isNullOrBlank()) {
                transResult.errorMsg = "fetch token fail"
                return false
            }
            val result = fetchData(generateUrl(data, toLang, token), transResult, data) ?: ""
            // A stat is recorded for every request, timed from before the token lookup; loop
            // carries the chunk's charCount.
            statTranslate(channel, SystemClock.elapsedRealtime() - startTime, transResult.fromLang, transResult.toLang,
                    loop, transResult.statusCode, transResult.errorMsg, token)
            if (result.isNotEmpty()) {
                parseData(result, transResult)
                return true
            }
            // A 4xx status may mean a bad token: try the next one
            if (transResult.statusCode in 400..499) {
                if (i == tokenSize) {
                    break;
                }
            } else {
                // Any other failure ends this chunk attempt at once, such as a network error
                // (-100), a 5xx, or a 200 whose body is empty.
                return false
            }
        }
        return false
    }

    // Translation with a freshly fetched token, retried once
    suspend fun defaultTranslate(data: MultiTransData): MultiTransResult {
        val result = MultiTransResult(channel, data.fromLang, data.toLang)
        // A failure that is neither a blank token nor a 403, such as an empty response, also falls
        // through to the second pass; after two passes the result holds whatever the last attempt
        // left.
        for (i in 1..2) {
            val token = fetchToken()
            if (token.isNullOrEmpty()) {
                result.errorMsg = "fetch token fail"
                continue
            }
            val url = generateUrl(data.sourceData, data.toLang, token)
            val response = fetchData(url, result, data.sourceData) ?: ""
            // 403: the token was rejected, retry
            if (result.statusCode == 403) {
                continue
            }
            if (response.isNotEmpty()) {
                parseData(response, result)
                break
            }
        }
        return result
    }

    private fun generateUrl(fields: List<String>, toLang: String, token: String): String {
        val sb = StringBuilder()
        for (field in fields) {
            sb.append(field)
        }
        // funTK takes all fields joined with no separator, plus the token; this is the same list
        // that fetchData posts.
        val tk = "&tk=" + JsUtils.funTK(sb.toString(), token).trim()
        val tl = "&tl=$toLang"
        return "https://translate.googleapis.com/translate_a/t?anno=3&client=wt_lib&format=html" +
                "&v=1&key&logld=vTE_20200210_00&sl=auto&hl=zh-CN&sp=nmt&tc=2&sr=1&mode=1$tk$tl"
    }

    private fun fetchData(url: String, result: MultiTransResult, list: List<String>): String? {
        var response: String? = null
        try {
            val builder = FormBody.Builder()
            // Each string becomes a repeated q field, in list order.
            for (value in list) {
                builder.add("q", value)
            }
            val requestBody = builder.build()
            val httpResponse = googleMulti(url, requestBody)
            result.statusCode = httpResponse.code()
            if (result.statusCode == 200) {
                // Only a 200 has its body read; string() consumes the OkHttp body.
                response = httpResponse.body()?.string()
            } else {
                result.errorMsg = httpResponse.message()
                httpResponse.close()
            }
        } catch (e: IOException) {
            // -100 marks an I/O failure, which MultiTransResult.isNetworkErr tests for; response
            // stays null.
            result.statusCode = -100
            result.errorMsg = e.message
        }
        return response
    }

    /**
     * Forwards to the interface default; handleSingleTranslate passes the token as odd.
     */
    override fun statTranslate(channel: Int, costTime: Long, fromLang: String, toLang: String, loop: Int, code: Int, errorMsg: String?, odd: String?) {
        super<IMultiTranslator>.statTranslate(channel, costTime, fromLang, toLang, loop, code, errorMsg, odd)
    }
}
