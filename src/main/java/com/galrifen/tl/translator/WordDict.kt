/*
 * Holds parsed dictionary data for one word in four public mutable collections. Other code fills
 * them, and each Json method serialises one collection through a new Gson instance.
 */
package com.galrifen.tl.translator

import androidx.collection.ArrayMap
import com.google.gson.Gson

/**
 * 单词解析数据结构
 */

class WordDict(val word: String) {

    //type, [{电话, []},{电话, []}...]
    val mWordDef = ArrayMap<String, List<ArrayMap<String, List<String>>>>()
    val mWordSynonymy = ArrayMap<String, List<String>>()
    // subject，{name(type), 内容本身}
    val mWordExplain = ArrayMap<String, List<Pair<String, String>>>()
    //例子
    val mExample = mutableListOf<String>()

    /**
     * Builds a new Gson on every call, and the same pattern repeats in the three methods below.
     */
    fun defJson(): String {
        return Gson().toJson(mWordDef)
    }

    fun synonmyJson(): String {
        return Gson().toJson(mWordSynonymy)
    }

    fun explainJson(): String {
        return Gson().toJson(mWordExplain)
    }

    fun exampleJson(): String {
        return Gson().toJson(mExample)
    }
}
