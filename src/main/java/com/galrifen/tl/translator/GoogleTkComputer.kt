/*
 * Holds process-wide token state. loopToken cycles through a fixed key list. fetchToken downloads
 * a page from getGoogleUrl, extracts the tkk value with findToken and caches it in sToken.
 */
package com.galrifen.tl.translator

import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.tl.translator.js.RegularUtil
import com.galrifen.tl.translator.respo.doGetRequest
import okhttp3.Response
import java.util.Locale

var RETRY_CODE = 403

/**
 * Pattern locating the tkk value in the page html.
 */
var KEY_TKK_MATCHER = "tkk:.*?',"
/**
 * These offsets trim a KEY_TKK_MATCHER match: for tkk:'123.456', the five leading and two trailing
 * characters are removed, leaving 123.456.
 */
var SUB_END_OFFSET = 2
var SUB_START = 5
var KEY_TKK = "tkk"

var cur_token_key_list = listOf("422392.71207223", "406644.3293161072", "431767.4042228602")
private var tokenKeyIndex = 0

/**
 * Round-robin: the index modulo the current list size picks the key, e.g. with three keys the
 * fifth call returns the second key; an empty list returns null.
 */
fun loopToken(): String? {
    if (cur_token_key_list.isNotEmpty()) {
        val size = cur_token_key_list.size
        var key = cur_token_key_list[tokenKeyIndex % size]
        tokenKeyIndex += 1
        return key
    }
    return null
}

private var sToken: String? = null

/**
 * Returns the newly parsed token when the page loads with status 200, otherwise the previous
 * sToken; a 200 page without a tkk match sets sToken to null.
 */
fun fetchToken(): String? {
    var statusCode = -1
    var foundToken = sToken
    try {
        PublishHostLocator.getHostBuilder("google_subtitle_translate")
            .put("act", "fetch_token").build()
        val response: Response = doGetRequest(getGoogleUrl())
        statusCode = response.code()
        if (statusCode == 200) {
            val rawData = response.body()?.string()
            if (rawData != null) {
                sToken = findToken(rawData)
            }
        } else {
            response.body()?.close()
        }
        foundToken = sToken
    } catch (e: Exception) {
        // keep the last known token
    } finally {
        // Runs whether or not the request succeeded; reason stays -1 when no response was
        // received.
        PublishHostLocator.getHostBuilder("google_subtitle_translate").put("act", "fetch_token_result")
            .put("reason", statusCode.toString()).put("result", sToken?: "").build()
    }
    return foundToken
}

private fun findToken(string: String): String? {
    return if (string.indexOf(KEY_TKK) > -1) {
        RegularUtil.findMatchString(string, KEY_TKK_MATCHER)?.let { tokenTmp ->
            tokenTmp.substring(SUB_START until tokenTmp.length - SUB_END_OFFSET)
        }
    }else{
        null
    }
}

/**
 * Chooses the China host when the default locale's upper-cased country code contains CN; an empty
 * country falls back to the global host.
 */
fun getGoogleUrl() : String{
    val locale = Locale.getDefault()
    if (!locale.country.isNullOrEmpty()) {
        val host =  if (locale.country.uppercase(Locale.US).contains("CN")) {
            "https://translate.google.cn"
        } else {
            "https://translate.google.com"
        }
        return host
    }
    return "https://translate.google.com"
}
