package com.galrifen.skin.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
