/*
 * Pairs a path with an integer count and carries no Room annotations.
 */
package com.galrifen.md.database.entity

data class PathCountEntry(
    val path: String,
    val count: Int
)
