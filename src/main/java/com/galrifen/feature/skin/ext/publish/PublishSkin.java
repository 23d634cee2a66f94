/*
 * Reports a skin's enabled and selected flags and its ARGB color.
 */
package com.galrifen.feature.skin.ext.publish;

import androidx.annotation.ColorInt;

public interface PublishSkin {
    boolean isSkinEnabled();
    boolean isSkinSelected();
    @ColorInt int getSkinColor();
}
