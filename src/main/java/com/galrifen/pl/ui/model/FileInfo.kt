/*
 * Describes one file entry in a list, with its drawable icon, text color and selection flag.
 */
package com.galrifen.pl.ui.model

import androidx.annotation.DrawableRes

data class FileInfo(
    var filePart: String,
    var name: String,
    @DrawableRes var icon: Int,
    var textColor: Int,
    var isSelect: Boolean = false
)
