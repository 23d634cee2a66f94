/*
 * Holds three optional callbacks a dialog animation can call: on animator start, on a rectangle
 * request, and on a view being added to a parent. Each setter only stores its function, and fields
 * stay null until set.
 */
package com.galrifen.player.ui.dialog;

import android.animation.Animator;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class DialogAnimCallbacks {

    public Function1<? super Animator, Unit> animatorCallback;

    /**
     * Its argument is itself a function taking a Rect, so the caller hands over a consumer that
     * this callback can feed a Rect to.
     */
    public Function1<? super Function1<? super Rect, Unit>, Unit> rectCallback;

    public Function2<? super ViewGroup, ? super View, Unit> viewAddedCallback;

    public final void setOnAnimatorStart(Function1<? super Animator, Unit> animatorCallback) {
        this.animatorCallback = animatorCallback;
    }

    public final void setOnRectCallback(Function1<? super Function1<? super Rect, Unit>, Unit> rectCallback) {
        this.rectCallback = rectCallback;
    }

    public final void setOnViewAdded(Function2<? super ViewGroup, ? super View, Unit> viewAddedCallback) {
        this.viewAddedCallback = viewAddedCallback;
    }
}
