/*
 * Holds one subtitle color choice, whether it is selected, and an isNoColor flag.
 */
package com.galrifen.pl.ui.model

data class SubtitleColor(
    var color: Int,
    var isSelect: Boolean,
    var isNoColor: Boolean = false
)
