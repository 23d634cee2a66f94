/*
 * Pairs an integer result code with optional content, which is null when omitted.
 */
package com.veltetor.videoplaymd.dynamicloader

data class FetchResult<T>(val code: Int, val content: T? = null)
