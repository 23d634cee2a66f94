package com.torrono.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltetor.videoplaymd.R;

// EN: Draggable floating layout that snaps to the nearest side when released.
// ZH: 可拖动的浮层布局，松手后吸附到最近的一侧。
public class ManagerFloatLayout extends FrameLayout {

    // EN: Text view for set num.
    // ZH: 用于设置数字的文本视图。
    public TextView numberText;

    // EN: Time of pressing on the screen.
    // ZH: 按下屏幕的时间。
    public long downTime;

    // EN: DownX/Y.
    // ZH: 屏幕按下时的坐标点。
    public float downX = 0, downY = 0;

    // EN: Parent bounds and touch slop.
    // ZH: 父布局边界与触摸阈值。
    public int parentTop = 0, parentWidth = 0, parentHeight = 0, touchSlop = 0;
    public boolean parentMeasured = false;

    // EN: Position X.
    // ZH: 坐标点。
    public float posX = 0;

    // EN: Position Max X.
    // ZH: 坐标最大点。
    public float maxX = 0;

    public ManagerFloatLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public ManagerFloatLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    // EN: Inflate the layout.
    // ZH: 填充布局文件。
    public final void initView() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        inflate(getContext(), R.layout.m6, this);
        numberText = findViewById(R.id.ao0);
    }

    // EN: Click event intercept.
    // ZH: 点击事件拦截。
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isMoved = false;
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getX() - downX;
                float deltaY = ev.getY() - downY;
                // Beyond the touch slop on either axis the gesture is intercepted. Children get
                // ACTION_CANCEL, and the remaining events go to onTouchEvent. Shorter moves stay
                // taps for the children.
                if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                    isMoved = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // getX and getY are relative to this view, so during a drag the deltas measure how
                // far the finger has moved off its original grip point.
                downX = ev.getX();
                downY = ev.getY();
                // Parent size and top are captured once, at the first press, so later parent
                // resizes are not picked up. The parent must be a ViewGroup.
                if (!parentMeasured) {
                    ViewGroup parent = (ViewGroup) getParent();
                    parentHeight = parent.getMeasuredHeight();
                    parentWidth = parent.getMeasuredWidth();
                    parentTop = parent.getTop();
                    parentMeasured = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return isMoved;
    }

    // EN: Click event touch.
    // ZH: 点击事件touch分发。
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (downX < 0 || downY < 0 || downX > parentWidth || downY > parentHeight) {
                    break;
                }
                // Example: pressed at local x 20 with the finger now at local 35, the view shifts
                // 15 right, putting the finger back at local 20.
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;
                float moveX = getX() + deltaX;
                float moveY = getY() + deltaY;
                // The clamps keep the view inside the parent. Example: parent width 1080 and view
                // width 200 give x in 0..880.
                maxX = parentWidth - getWidth();
                final float maxY = parentHeight - getHeight();
                if (moveX < 0) {
                    moveX = 0;
                } else if (moveX > maxX) {
                    moveX = maxX;
                }
                if (moveY < 0) {
                    moveY = 0;
                } else if (moveY > maxY) {
                    moveY = maxY;
                }
                setX(moveX);
                setY(moveY);
                posX = moveX;
                break;
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // Snaps to the nearer side edge using the current x. Example: maxX 880 sends
                // posX 440 left and 441 right.
                maxX = parentWidth - getWidth();
                posX = getX();
                if (posX <= maxX / 2) {
                    setX(0);
                } else {
                    setX(maxX);
                }
                long intervalTime = System.currentTimeMillis() - downTime;
                // Presses held over 500 ms skip super, so they never count as a click; shorter
                // ones fall through.
                if (intervalTime > 500) {
                    return true;
                }
                break;
        }
        super.onTouchEvent(event);
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    // EN: Set the number text.
    // ZH: 设置数字文本
    public void setNum(String num) {
        numberText.setText(num);
    }
}
