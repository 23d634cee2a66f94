/*
 * Holds a cue's display text, which may be null; the constructor also takes alignment, bitmap,
 * position and size arguments, and the text field keeps its text argument.
 */
package com.galrifen.bpl.subtitle;

import android.graphics.Bitmap;
import android.text.Layout;

import androidx.annotation.Nullable;

public class StyledCue {
  @Nullable
  public final CharSequence text;

  public StyledCue(@Nullable CharSequence text, @Nullable Layout.Alignment textAlignment, @Nullable Bitmap bitmap,
                   float line, int lineType, int lineAnchor, float position, int positionAnchor,
                   int textAnchor, float size, float bitmapHeight, float textSizePixels, boolean isVertical, int verticalType) {
    this.text = text;
  }
}
