package com.galrifen.skin.app;

public interface SkinLayoutInflater extends SkinViewFactory {
}
