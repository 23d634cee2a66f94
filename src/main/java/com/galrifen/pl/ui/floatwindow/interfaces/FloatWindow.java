/*
 * Contract for a floating window that can be shown, hidden, refreshed, repositioned and destroyed,
 * with switchable touch handling, a settable animation duration, and access to its visibility
 * state and view.
 */
package com.galrifen.pl.ui.floatwindow.interfaces;

import android.graphics.PointF;
import android.view.View;

public interface FloatWindow {
    /**
     * 展示悬浮窗
     */
    void show();

    /**
     * 隐藏悬浮窗
     */
    void dismiss();

    /**
     * 刷新布局
     */
    void refresh();

    /**
     * 设置窗口是否响应触摸事件
     */
    void setTouchable(boolean requestTouchable);

    /**
     * 销毁浮窗
     */
    void destroy();

    /**
     * 更新位置
     */
    void updatePosition(int x, int y, PointF isPercent);

    /**
     * 动画时间
     */
    void setAnimDuration(int time);

    /**
     * 判断浮窗是否显示
     */
    boolean isShowing();

    /**
     * 获取浮窗视图
     */
    View getView();
}
