/*
 * Holds a storage volume's total and used space, whether it is internal, and its root path.
 */
package com.galrifen.player.ui.viewmodel

data class Storage(
    val totalSpace: Float,
    val usedSpace: Float,
    val isInternal: Boolean,
    val rootPath: String
)
