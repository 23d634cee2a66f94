/*
 * Glide library module with no overrides, so it adds no components or options of its own.
 */
package com.galrifen.pl.ui.utils.glide;

import com.bumptech.glide.module.LibraryGlideModule;

public class RetrieverVideoLibraryGlideModule extends LibraryGlideModule {}
