/*
 * Holds one shared TorroNoAdapter in a mutable static field, which stays null until some code
 * assigns it.
 */
package com.galrifen.player.ad;

import com.galrifen.ad.torrono.adapter.TorroNoAdapter;

public final class AdAdapterHolder {
   public static TorroNoAdapter adapter;
}
