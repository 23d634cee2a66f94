/*
 * Wraps a search response: a status code plus the page of results in Data.
 */
package com.galrifen.player.search.data

data class YouTubeSearchInfo(
    val data: Data,
    val status: Int
)
