/*
 * Holds a single Context supplied at construction.
 */
package com.galrifen.player.utils;

import android.content.Context;

public class ContextHolder {

    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;

    }

}
