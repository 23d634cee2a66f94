/*
 * Translates lists of texts by sending them as JSON to a web translation endpoint. handleTranslate
 * splits the input into packs and sends each one through handleSingleTranslate and fetchData. It
 * parses the replies into one shared MultiTransResult and retries the whole set once if any pack
 * fails. isSupport must succeed first, because it sets the target language used in the request
 * URL.
 */
package com.galrifen.tl.translator.multi

import android.os.SystemClock

import com.google.gson.Gson
import com.galrifen.tl.translator.bingSupportMap
import com.galrifen.tl.translator.iterface.multi.IMultiTranslator
import com.galrifen.tl.translator.respo.BingMulti
import com.galrifen.tl.translator.utils.TranslateModelUtils

import java.io.IOException

import kotlinx.coroutines.delay

/**
 * Size limit handed to getNewTranslateList when the input is split into packs.
 */
class BingMultiTranslator(private var translateMaxCount: Int = 9000) :
    IMultiTranslator {

    companion object;

    override val channel: Int
        get() = 6

    /**
     * Target code written by isSupport and read by fetchData. It stays en if isSupport never
     * succeeds.
     */
    private var mBingTargetLan = "en"

    override suspend fun translate(data: MultiTransData): MultiTransResult {
        return handleTranslate(data)
    }

    /**
     * Sends the whole source list up to five times and stops at the first non-empty reply. Each
     * failed try overwrites statusCode and errorMsg.
     */
    private fun defaultTranslate(data: MultiTransData): MultiTransResult {
        val result = MultiTransResult(channel, data.fromLang, data.toLang)
        for (i in 1..5) {
            val requestBody = Gson().toJson(data.sourceData)
            val resultStr = fetchData(requestBody, result).orEmpty()
            if (resultStr.isNotEmpty()) {
                parseData(resultStr, result)
                break
            }
        }
        return result
    }

    suspend fun handleTranslate(data: MultiTransData): MultiTransResult {
        val result = MultiTransResult(channel, data.fromLang, data.toLang)
        val packList = TranslateModelUtils.getNewTranslateList(data.sourceData, translateMaxCount)
        val resultCount = packList.size

        // 每次失败后重试所有翻译块，目前最多允许请求执行2轮
        for (round in 1..2) {
            var successPackCount = 0

            for (pack in packList) {

                val startTranslateTime = SystemClock.elapsedRealtime()
                val suc = handleSingleTranslate(pack.translateList, result)
                // Each pack is reported with its elapsed milliseconds, its character count and the
                // status that its own request left in result.
                statTranslate(channel, SystemClock.elapsedRealtime() - startTranslateTime, data.fromLang, data.toLang, pack.charCount, result.statusCode, result.errorMsg)

                if (suc) {
                    successPackCount++
                } else {
                    break
                }
            }
            // 若本轮所有翻译块请求成功，直接退出
            if (successPackCount == resultCount) {
                break
            } else {
                // Parsing appends, so without this clear a retry would repeat texts from packs
                // that had already succeeded.
                result.result.clear()
                delay(1000L)
            }
        }
        return result
    }

    /**
     * A non-empty reply counts as success even if parsing adds nothing.
     */
    private fun handleSingleTranslate(
        sourceData: List<String>,
        result: MultiTransResult
    ): Boolean {
        var isSuc = false
        val requestBody = Gson().toJson(sourceData)
        val resultStr = fetchData(requestBody, result).orEmpty()
        if (resultStr.isNotEmpty()) {
            parseData(resultStr, result)
            isSuc = true
        }
        return isSuc
    }

    override fun isSupport(source: String, target: String): Boolean {
        bingSupportMap[target]?.takeIf { it.isNotEmpty() }?.let {
            mBingTargetLan = it
            return true
        }
        return false
    }

    override fun parseData(data: String, result: MultiTransResult) {
        BingMultiParser().parse(data, result)
    }

    private fun fetchData(requestBody: String, result: MultiTransResult): String? {
        try {
            val call = BingMulti(
                "https://www.bing.com/translator/api/translate?ref=edge&from=&to=$mBingTargetLan",
                requestBody
            )
            val resultCode = call.code()
            // The HTTP code is stored for every answered request. An IOException stores -100 and
            // its message instead.
            result.statusCode = resultCode
            return if (resultCode == 200) {
                call.body()?.string()
            } else {
                result.errorMsg = call.message()
                call.close()
                null
            }
        } catch (e: IOException) {
            result.statusCode = -100
            result.errorMsg = e.message
        }
        return null
    }
}
