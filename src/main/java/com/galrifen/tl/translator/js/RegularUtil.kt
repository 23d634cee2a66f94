/*
 * Returns the first substring of content that matches a regular expression, or null.
 */
package com.galrifen.tl.translator.js

import java.util.regex.Pattern

object RegularUtil {
    /**
     * 从源字符串中获取匹配的字符串
     * @param content 需要匹配的字符串
     * @param regEx 正则表达式
     * @return 返回源字符串中匹配的内容
     */
    fun findMatchString(content: String, regEx: String): String? {
        try {
            val pattern = Pattern.compile(regEx)
            val matcher = pattern.matcher(content)
            // If find fails, group(0) throws and the catch returns null. An invalid pattern ends
            // the same way.
            matcher.find()
            return matcher.group(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
