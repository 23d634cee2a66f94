/*
 * Abstract base for local players that only forwards the Context to BasePlayer.
 */
package com.galrifen.bpl.local;

import android.content.Context;

import com.galrifen.bpl.BasePlayer;

public abstract class LocalPlayerBase extends BasePlayer {

    public LocalPlayerBase(Context context) {
        super(context);
    }
}
