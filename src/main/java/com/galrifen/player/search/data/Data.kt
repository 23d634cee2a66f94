/*
 * Holds one page of search results: keyword, paging token, total count and rows.
 */
package com.galrifen.player.search.data

data class Data(
        val keyword: String,
        val next_token: String,
        val page: String,
        val rows: List<Row>,
        val total: Int,
        val type: String
)
