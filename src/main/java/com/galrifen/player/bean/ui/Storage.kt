/*
 * Describes one storage volume for display: an icon, current and maximum size in gigabytes, two
 * paths, a name and a selection flag.
 */
package com.galrifen.player.bean.ui

data class Storage(
    var icon: Int,
    var curSizeGB: Float,
    var maxSizeGB: Float,
    var path: String,
    var rootPath: String,
    var storageName: String,
    var isSelect: Boolean,
)
