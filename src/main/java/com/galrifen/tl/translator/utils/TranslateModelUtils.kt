/*
 * Splits a list of strings into consecutive batches by summed string length and returns each batch
 * with its total length, which TranslateListData carries. A null or empty input gives an empty
 * result.
 */
package com.galrifen.tl.translator.utils

object TranslateModelUtils {
    /**
     * 构建List
     */
    @JvmStatic
    fun getNewTranslateList(
        list: List<String>?,
        maxCharCount: Int
    ): ArrayList<TranslateListData> {
        //最终数据
        val data: ArrayList<TranslateListData> = ArrayList()
        if (list != null && list.isNotEmpty()) {
            var subUrl: ArrayList<String> = ArrayList() //切割后的url
            var charCount = 0
            for (url in list) {
                // The limit is checked before a string is added, so a batch closes only once its
                // total has reached maxCharCount and may run past it. For example, with max 10 and
                // lengths 6, 6, 3, the batches are [6, 6] with count 12 and [3] with count 3.
                if (charCount < maxCharCount) {
                    //未到上限
                    charCount += url.length
                    subUrl.add(url)
                } else {
                    data.add(TranslateListData(subUrl, charCount))
                    subUrl = ArrayList()
                    charCount = url.length

                    subUrl.add(url)
                }
            }
            if (subUrl.isNotEmpty()) {
                data.add(TranslateListData(subUrl, charCount))
            }
        }
        return data
    }

    data class TranslateListData(val translateList: ArrayList<String>, val charCount: Int)
}
