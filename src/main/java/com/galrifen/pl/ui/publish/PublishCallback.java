/*
 * Single-method callback receiving a string, a boolean flag and a PlayerUIEntity.
 */
package com.galrifen.pl.ui.publish;

import com.galrifen.pl.ui.PlayerUIEntity;

public interface PublishCallback {
    void onResult(String allBind, boolean localUrl, PlayerUIEntity entity);
}
