package com.galrifen.pl.ui.publish

import com.galrifen.pl.ui.PlayerUIEntity

/**
 * Process-wide play lists and position of the player, so that they outlive a player screen: the
 * switch list of the params that start a player moves into videoList.
 */
class PublishConfig private constructor() {
    val videoList: MutableList<PlayerUIEntity> = ArrayList()
    val publishVideoInfos: MutableList<PlayerUIEntity> = ArrayList()
    var currentPos = 0

    companion object {
        private val INSTANCE = PublishConfig()

        @JvmStatic
        fun getInstance(): PublishConfig = INSTANCE
    }
}
