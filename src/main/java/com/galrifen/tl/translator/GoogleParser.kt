/*
 * Parses a nested JSON array response. Index 0 holds the translated segments and index 2 the
 * detected source language. For English sources, indices 1, 11, 12 and 13 hold dictionary data.
 * parse joins the segments into result.result and sets sourceLan. It then lets parseWord fill the
 * WordDict already attached to the result with parts of speech, synonyms, explanations and
 * examples. Only IOException and JSONException are caught. A malformed dictionary section
 * therefore stops parsing after the text and language have already been stored.
 */
package com.galrifen.tl.translator

import androidx.collection.ArrayMap
import com.galrifen.tl.translator.iterface.IDataParser
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException

internal class GoogleParser : IDataParser {

    companion object


    /**
     * Returns element 2 only when it is a String; a shorter array or any other type gives an empty
     * code.
     */
    private fun parseSourceLan(array: JSONArray): String {
        if (array.length() <= 2) return ""

        val e2 = array.get(2)
        return if (e2 is String) e2
        else ""
    }

    /**
     * Mutates and returns the same dict, reading each section only if the array is long enough;
     * e.g. a 12-element array yields definitions and synonyms but no explanations or examples.
     */
    private fun parseWord(dict: WordDict, array: JSONArray): WordDict? {
        if (array.length() <= 1) return null

        if (array.length() > 1) {
            //词性与词义
            val e1 = array.get(1)
            if (e1 is JSONArray) {
                val e1count = e1.length()
                // Each part-of-speech entry supplies its name at position 0 and its meanings array
                // at position 2; other positions are ignored.
                for (i in 0 until e1count) {
                    val pos = e1.get(i)
                    if (pos is JSONArray) {
                        val meanList = mutableListOf<ArrayMap<String, List<String>>>()
                        var posKey: String? = null
                        posLoop@for (k in 0 until pos.length()) {
                            val p = pos[k]
                            when (k) {
                                0 ->
                                    if (p is String)
                                        posKey = p
                                2 -> if (p is JSONArray) {
                                    //词义
                                    val mean_arr = p
                                    // Only the first three meanings are kept, e.g. five meanings
                                    // give a loop bound of 3.
                                    val meanLoopLen = if (mean_arr.length() > 3) 3 else mean_arr.length()
                                    for (l in 0 until meanLoopLen) {
                                        // getJSONArray throws JSONException for a non-array
                                        // meaning, which aborts the rest of parseWord.
                                        val mean = mean_arr.getJSONArray(l)
                                        var meanKey: String? = null
                                        val meanDetailMap = ArrayMap<String, List<String>>()
                                        val meanDetailList = mutableListOf<String>()
                                        meanLoop@for (n in 0 until mean.length()) {
                                            when (n) {
                                                0 -> if (mean[0] is String) //词义关键词
                                                    meanKey = mean[0] as String
                                                1 -> {//词义解释
                                                    val me = mean.getJSONArray(1)
                                                    for (z in 0 until me.length()) {
                                                        val explain = me.getString(z)
                                                        meanDetailList.add(explain)
                                                    }
                                                }
                                            }

                                            // Checked after every element, so the key is stored
                                            // once both parts are present, and later explanations
                                            // go into the same list object.
                                            if (meanKey != null && meanDetailList.isNotEmpty()) {
                                                meanDetailMap[meanKey] = meanDetailList
                                            }
                                        }
                                        // A map is added for every meaning even when it stayed
                                        // empty, so meanList is non-empty whenever any meaning
                                        // exists.
                                        meanList.add(meanDetailMap)
                                    }
                                }
                            }
                        }
                        // A part of speech is recorded only with a name and at least one meaning.
                        if (posKey != null && meanList.isNotEmpty())
                            dict.mWordDef[posKey] = meanList
                    }
                }
            }
        }

        if (array.length() > 11) {
            //同义词解析
            val e11 = array.get(11)
            if (e11 is JSONArray) {
                for (i in 0 until e11.length()) {
                    val e11Obj = e11.get(i);
                    // A synonym group is shaped [key, [[[word, ...], ...], ...]]; the words in the
                    // first inner array of every value entry are flattened into one list.
                    if (e11Obj is JSONArray && e11Obj.length() >= 2) {
                        var key: String? = null
                        if (e11Obj.get(0) is String) {
                            key = e11Obj.get(0).toString()
                        }

                        val valueArr = mutableListOf<String>()
                        val valueObj = e11Obj.get(1);
                        if (valueObj is JSONArray) {
                            for (j in 0 until valueObj.length()) {
                                val e11ValueObj = valueObj.get(j)
                                if (e11ValueObj is JSONArray) {
                                    val e11ValueObj1 = e11ValueObj.get(0)
                                    if (e11ValueObj1 is JSONArray) {
                                        for (k in 0 until e11ValueObj1.length()) {
                                            valueArr.add(e11ValueObj1.get(k).toString())
                                        }
                                    }
                                }
                            }
                        }

                        // Groups without a string key or without any collected word are dropped.
                        if (key != null && valueArr.isNotEmpty()) {
                            dict.mWordSynonymy[key] = valueArr
                        }

                    }
                }
            }
        }

        if (array.length() > 12) {
            //词义解析
            val e12 = array.get(12)
            if (e12 is JSONArray) {
                for (i in 0 until e12.length()) {
                    val e12Obj = e12.get(i)
                    if (e12Obj is JSONArray) {
                        val explainList = mutableListOf<Pair<String, String>>()
                        var wordProperties: String? = null
                        for (j in 0 until e12Obj.length()) {
                            val e12ObjItem = e12Obj.get(j);
                            // Element 0 names the word class and element 1 lists [sourceText, ...,
                            // explain] items; other elements are ignored.
                            if (j == 0 && e12ObjItem is String) {
                                wordProperties = e12ObjItem
                            }

                            if (j == 1 && e12ObjItem is JSONArray) {
                                for (k in 0 until e12ObjItem.length()) {
                                    val e121 = e12ObjItem.get(k)
                                    if (e121 is JSONArray) {
                                        if (e121.length() > 0) {
                                            // The first and last items serve as source text and
                                            // explanation, so a one-item entry uses the same value
                                            // for both.
                                            val sourceText = e121[0] as String
                                            var explain = e121[e121.length() - 1] as String
                                            val pattern = Regex(".*\\d.*")
                                            // matches needs the whole string, so any explanation
                                            // without line breaks that contains a digit is
                                            // cleared, e.g. "sense 2" becomes empty, while the
                                            // pair is still kept.
                                            if (pattern.matches(explain))//含数字的解释置空
                                                explain = ""
                                            explainList.add(Pair(sourceText, explain))
                                        }

                                    }
                                }
                            }

                            // Runs after each element, so the list is stored under wordProperties
                            // as soon as both exist and keeps growing in place.
                            if (wordProperties != null && explainList.isNotEmpty()) {
                                dict.mWordExplain[wordProperties] = explainList
                            }
                        }
                    }
                }
            }
        }

        if (array.length() > 13) {
            //例句
            val e13 = array.getJSONArray(13)
            if (e13.length() > 0) {
                val ejuArr = e13.getJSONArray(0)
                // At most ten examples, each taken from item 0 of a sentence entry in e13[0].
                val count = if (ejuArr.length() > 10) 10 else ejuArr.length()
                for (i in 0 until count) {
                    val element = ejuArr.getJSONArray(i)
                    if (element.length() > 0) {
                        val ej = element.getString(0)
                        dict.mExample.add(ej)
                    }
                }
            }
        }

        return dict
    }

    override fun parse(data: String, result: TransResult) {
        val translateResult = StringBuilder()
        try {
            //解析翻译结果
            val array = JSONArray(data)
            val e0 = array.get(0)
            // Each segment must be an array of at least five items whose item 0 is its text. The
            // first shorter or non-array segment ends the join, e.g. segment lengths 6, 6, 3 keep
            // only the first two.
            if (e0 is JSONArray) {
                for (i in 0 until e0.length()) {
                    val current = e0.get(i)
                    //遇到缺少翻译的部分即停止
                    if (current is JSONArray && current.length() >= 5) {
                        translateResult.append(current[0])
                    } else
                        break
                }
            }

            //设置翻译结果
            result.result = translateResult.toString()
            result.sourceLan = parseSourceLan(array)

            // Dictionary data is read only for English sources with a different target.
            // result.word must already be set, because the !! throws NullPointerException, which
            // is not caught here.
            if (result.sourceLan == "en" && result.targetLan != result.sourceLan) {
                val word = result.word!!
                parseWord(word, array)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
