package com.galrifen.skin.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Builds the skin-aware view for a layout tag, or null when it does not handle the name.
 */
public interface SkinViewFactory {
    View createView(Context context, String name, AttributeSet attrs);
}
