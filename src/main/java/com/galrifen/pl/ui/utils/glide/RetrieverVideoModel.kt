package com.galrifen.pl.ui.utils.glide

/** A Glide model for one frame of a video: the frame at [timestamp] ms of [path], item [index] of the session [sessionTag], scaled to [width] x [height]. */
data class RetrieverVideoModel(
    val path: String, val timestamp: Long, val index: Int, val sessionTag: String, val width: Int, val height: Int
)
