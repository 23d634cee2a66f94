/*
 * Subclass of AndroidX FileProvider with no added code; all behaviour is inherited.
 */
package com.galrifen.up.utils;

import androidx.core.content.FileProvider;

public final class UpdateFileProvider extends FileProvider {
}
