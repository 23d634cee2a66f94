package com.galrifen.player.ui.widget.xtabLayout;

// Styleable attribute ids used when reading the tab layout's attributes
public final class TabLayoutAttrs {
    /**
     * Only one entry; attribute reads index into the result by position in this array.
     */
    public static final int[] attrs = new int[]{
            2130968796
    };
}
