package com.galrifen.tl.translator.multi

data class MultiTransResult constructor(
        //channel
        val channel: Int,
        //from language
        val fromLang: String,
        //to language
        val toLang: String
) {

    //the cost time (ms)
    var costTime: Long = 0

    //http request status code
    var statusCode: Int = -1

    //result error msg
    var errorMsg: String? = null

    //translate data
    var result: ArrayList<String> = ArrayList()

    /**
     * -100 comes from an IOException. -1 means no response was recorded yet.
     */
    fun isNetworkErr() = statusCode == -100

    fun isStatusCodeSuc() = statusCode == 200

    /**
     * Success needs HTTP 200 and at least one translated string.
     */
    fun isTranslateSuc() = isStatusCodeSuc() && result.isNotEmpty()

    override fun toString(): String {
        return "MultiTransResult(channel=$channel, fromLang=$fromLang, toLang=$toLang)"
    }

}
