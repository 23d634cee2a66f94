/*
 * Groups subtitle text size, text and background colors, alignment and position as plain integers.
 */
package com.galrifen.pl.ui.model

data class SubtitleCustomization(
    var textSize: Int,
    var color: Int,
    var backgroundColor: Int,
    var alignment: Int,
    var position: Int
)
