/*
 * Static player hooks with fixed answers: isAllowed returns false, shouldAutoPlay returns true,
 * and onAttach and onDetach do nothing.
 */
package com.galrifen.pl.host;

public final class HostPolicy {

  public static boolean isAllowed(PlayerHost player) {
    return false;
  }

  public static boolean shouldAutoPlay(PlayerHost player) {
    return true;
  }

  public static void onAttach(PlayerHost player) {
  }

  public static void onDetach(PlayerHost player) {
  }
}
