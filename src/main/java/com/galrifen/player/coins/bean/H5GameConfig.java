/*
 * Groups H5 game entries into several lists plus single featured and hot picks; any field left
 * unset stays null.
 */
package com.galrifen.player.coins.bean;

import java.util.List;

public final class H5GameConfig {
   public List<H5GameInfo> allGames;
   public H5GameInfo featuredGame;
   public List<H5GameInfo> games;
   public H5GameInfo hotGame;
   public List<H5GameInfo> hotGames;
   public List<H5GameInfo> recentGames;
}
