/*
 * Immutable value pairing a URL and a target file path with an optional md5 string.
 */
package com.galrifen.dl.simple

data class SimpleUrl(val url: String, val filePath: String, val md5: String?)
