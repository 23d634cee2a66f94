/*
 * Callbacks a floating window reports when it is shown, hidden, moved or dismissed.
 */
package com.galrifen.pl.ui.floatwindow.interfaces;

public interface FloatWindowListener {
    /**
     * 展示
     */
    void onShow();

    /**
     * 隐藏
     */
    void onHide();

    /**
     * 移动
     */
    void onMove();

    void onDismiss();
}
