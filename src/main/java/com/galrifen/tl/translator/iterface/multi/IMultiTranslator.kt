/*
 * Contract for engines that translate a batch of texts under a numeric channel id. translate runs
 * as a suspend call, parseData fills a result from a raw response, isSupport checks a language
 * pair, and statTranslate reports timing.
 */
package com.galrifen.tl.translator.iterface.multi

import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.tl.translator.multi.MultiTransData
import com.galrifen.tl.translator.multi.MultiTransResult

interface IMultiTranslator {
    val channel: Int

    /**
     * The empty companion lets extension members be attached to IMultiTranslator.Companion.
     */
    companion object ;

    /** 进行翻译，返回翻译结果
     * @param data 翻译源数据
     * @return 翻译结果
     */
    suspend fun translate(data: MultiTransData): MultiTransResult

    /** 解析翻译结果数据
     */
    fun parseData(data: String, result: MultiTransResult)

    /**
     * 是否支持该语言的翻译
     * @return true: 支持, 反之不支持
     */
    fun isSupport(source: String, target: String): Boolean

    fun statTranslate(
        channel: Int,
        waitTime: Long,
        fromLang: String,
        toLang: String,
        charCount: Int,
        statusCode: Int,
        errorMsg: String?,
        result: String? = null
    ) {
        // Reports a translate_act event tagged with the channel and status. A null errorMsg
        // becomes an empty string, while a null result is passed as it is.
        PublishHostLocator.getHostBuilder("translate_act")
            .put("item_type", channel.toString())
            .put("item_status", statusCode.toString())
            .put("msg", errorMsg ?: "")
            .put("wait_time", waitTime.toString())
            .put("count", charCount.toString())
            .put("result", result)
            .report()
    }
}
