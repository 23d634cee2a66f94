/*
 * Opens the enclosing fragment's reward dialog with a fixed 100 and the watch_a_video source.
 */
package com.galrifen.player.turntable.fragment

suspend fun RewardVideoCallback.showRewardVideoReward() {
    outer.fragment.showRewardDialog(100, "watch_a_video")
}
