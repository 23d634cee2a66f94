/*
 * Keeps one shared AdLoaderProvider in a mutable static field, which is null until some code sets
 * it.
 */
package com.galrifen.player.ad;

import com.galrifen.ad.mediator.publish.AdLoaderProvider;

public final class AdMediatorHolder {
   public static AdLoaderProvider mediator;
}
