/*
 * Empty subclass of Glide's LibraryGlideModule that adds no components or options of its own.
 */
package com.galrifen.md.glide;

import com.bumptech.glide.module.LibraryGlideModule;

public final class CoverLibraryGlideModule extends LibraryGlideModule {
}
