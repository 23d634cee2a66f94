/*
 * Runs a translation against a web endpoint and retries up to five times. translate creates one
 * TransResult, gets a token from fetchToken, builds the request URL in generateUrl, downloads the
 * reply in fetchData and passes the body to the injected IDataParser. fetchData records the status
 * code and any error text in that shared TransResult, and translate reads them after each call to
 * decide whether to try again. An empty token, a 403 status or an empty body each use up one
 * attempt.
 */
package com.galrifen.tl.translator

import com.galrifen.tl.translator.iterface.IDataParser
import com.galrifen.tl.translator.iterface.ITranslator
import com.galrifen.tl.translator.js.JsUtils
import com.galrifen.tl.translator.model.TranslateData
import com.galrifen.tl.translator.respo.doGetRequest
import java.io.IOException
import java.net.URLEncoder

class GoogleTranslator(
    private val hostUrl: String = "https://translate.google.com",
    private val suffix: String = "/translate_a/single?client=webapp&sl=auto&hl=zh-CN" +
            "&dt=at&dt=bd&dt=ex&dt=ld&dt=md&dt=qca" +
            "&dt=rw&dt=rm&dt=ss&dt=t&clearbtn=1&otf=1&ssel=0&tsel=4&kc=2",
    private val parser: IDataParser
) : ITranslator {

    /**
     * Keeps the default suffix and replaces only the host.
     */
    constructor(url: String, dataParser: IDataParser) : this(hostUrl = url, parser = dataParser)

    /**
     * Channel 1 matches the channel that translate gives to its TransResult.
     */
    override fun getChannel(): Int = 1

    /**
     * Every pair counts as supported, so TranslateProcessChain can fall back to this translator.
     */
    override fun isSupport(source: String, target: String): Boolean = true

    override fun parseData(data: String, result: TransResult) {
        parser.parse(data, result)
    }

    /**
     * 最多尝试5次：获取token并请求翻译，
     * token为空、返回403或没有返回数据时重试。
     */
    override suspend fun translate(data: TranslateData): TransResult {
        val transResult = TransResult(1, data.fromLanguage, data.toLanguage)
        transResult.word = WordDict(data.source)

        // If all five attempts fail, the last state is returned: statusCode is -1 with result
        // "fetch token fail" when no token was ever obtained, or for example 403 with the server
        // message.
        var retryTime = 0
        while (retryTime < 5) {

            val tk = fetchToken()
            if (!tk.isNullOrEmpty()) {
                val url = generateUrl(data, tk)
                val dataFrom = fetchData(url, transResult)

                //被拒绝(403)或没有返回数据时重试
                if (transResult.statusCode == 403 || dataFrom.isNullOrEmpty()) {
                    retryTime++
                    continue
                }

                parseData(dataFrom, transResult)
                return transResult
            } else {
                transResult.result = "fetch token fail"
                retryTime++
            }
        }

        return transResult
    }

    private fun generateUrl(data: TranslateData, tk: String): String {
        val token = JsUtils.funTK(data.source, tk)

        // The token comes from JsUtils.funTK over the source text. The source is URL-encoded as
        // UTF-8, while the target code is appended without encoding.
        return "${hostUrl}$suffix&tk=${token}&q=${
            URLEncoder.encode(
                data.source,
                "UTF-8"
            )
        }" +
                "&tl=${data.toLanguage}"
    }

    private fun fetchData(url: String, result: TransResult): String? {
        try {
            val response = doGetRequest(url)
            result.statusCode = response.code()
            if (result.isStatusCodeSuc()) {
                // A missing body gives null, and translate treats that as a retry.
                return response.body()?.string()
            } else {
                result.result = response.message()
                response.close()
            }
        } catch (e: IOException) {
            // A network failure is marked with CUSTOM_ERR_CODE_NETWORK so that isNetworkErr
            // reports it.
            result.statusCode = TransResult.CUSTOM_ERR_CODE_NETWORK
            result.result = e.message
        }

        return null
    }

}
