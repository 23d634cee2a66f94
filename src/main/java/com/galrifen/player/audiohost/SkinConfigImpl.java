/*
 * Supplies PublishSkin settings: the enabled and selected states are read fresh from static calls
 * on b each time, while the color is a constant.
 */
package com.galrifen.player.audiohost;

import android.graphics.Color;

import com.galrifen.feature.skin.ext.publish.PublishSkin;

public final class SkinConfigImpl implements PublishSkin {

    @Override
    public boolean isSkinEnabled() {
        return com.didiglobal.booster.instrument.sharedpreferences.io.b.isDarkSkin();
    }

    @Override
    public int getSkinColor() {
        // Parsed again on every call; a six-digit hex string yields a fully opaque color.
        return Color.parseColor("#212121");
    }

    @Override
    public boolean isSkinSelected() {
        return com.didiglobal.booster.instrument.sharedpreferences.io.b.isSkinSelected();
    }
}
