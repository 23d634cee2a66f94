/*
 * Glide's app-level module with no overrides, so Glide's defaults apply.
 */
package com.galrifen.player.common;

import com.bumptech.glide.module.AppGlideModule;

public final class MainGlideModule extends AppGlideModule {

}
