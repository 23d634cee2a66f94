package com.galrifen.skin.observe;

public interface SkinObserver {
    void updateSkin(SkinObservable observable, Object arg);
}
