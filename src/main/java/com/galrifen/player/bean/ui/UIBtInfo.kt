/*
 * Pairs an optional BtFile with a selection flag that starts false.
 */
package com.galrifen.player.bean.ui

import com.galrifen.dl.publish.BtFile

data class UIBtInfo(
    var btFile: BtFile? = null,
    var isSelect: Boolean = false
)
