package com.galrifen.skin.content.res;

import android.util.SparseArray;

/**
 * Colours ("#RRGGBB" text) and drawables (image file paths) that a skin sets for the app's own
 * resource ids; SkinResources looks here first.
 */
public class SkinResourceManager {
    public static final SkinResourceManager instance = new SkinResourceManager();
    private final SparseArray<String> colors = new SparseArray<>();
    private final SparseArray<String> drawables = new SparseArray<>();

    public static SkinResourceManager getInstance() {
        return instance;
    }

    public synchronized void putColor(int resId, String color) {
        colors.put(resId, color);
    }

    public void addColor(int resId, String color) {
        putColor(resId, color);
    }

    public void setColor(int resId, String color) {
        putColor(resId, color);
    }

    public synchronized void putDrawable(int resId, String path) {
        drawables.put(resId, path);
    }

    public void addDrawable(int resId, String path) {
        putDrawable(resId, path);
    }

    public synchronized void clearColors() {
        colors.clear();
    }

    public synchronized void clearDrawables() {
        drawables.clear();
    }

    synchronized String color(int resId) {
        return colors.get(resId);
    }

    synchronized String drawable(int resId) {
        return drawables.get(resId);
    }
}
