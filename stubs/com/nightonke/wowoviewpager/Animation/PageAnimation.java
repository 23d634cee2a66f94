// Stands in for WoWoViewPager's PageAnimation (com.nightonke:wowoviewpager, served by no registry): one view property
// animated between a start and an end state while the pager scrolls over one page.
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

import com.nightonke.wowoviewpager.Enum.Ease;

public abstract class PageAnimation {

    final int page;
    final float startOffset;
    Ease ease;
    final boolean useSameEaseBack;
    final float[] from;
    final float[] to;

    PageAnimation(Builder<?> builder) {
        page = builder.page;
        startOffset = builder.startOffset;
        ease = builder.ease;
        useSameEaseBack = builder.useSameEaseBack;
        from = builder.from;
        to = builder.to;
    }

    /** Sets the view to the state at the pager's offset in this page: start state up to startOffset, end state at 1. */
    void play(View view, float offset, boolean easeReverse) {
        float t = Math.max(0f, Math.min(1f, (offset - startOffset) / (1f - startOffset)));
        apply(view, easeReverse && useSameEaseBack ? 1 - ease.getInterpolation(1 - t) : ease.getInterpolation(t));
    }

    float value(int index, float t) {
        return from[index] + (to[index] - from[index]) * t;
    }

    protected abstract void apply(View view, float t);

    @SuppressWarnings("unchecked")
    public static abstract class Builder<T> {
        int page;
        float startOffset;
        Ease ease = Ease.Linear;
        boolean useSameEaseBack = true;
        final float[] from = new float[3];
        final float[] to = new float[3];

        public T page(int page) { this.page = page; return (T) this; }

        public T start(float startOffset) { this.startOffset = startOffset; return (T) this; }

        public T ease(Ease ease) { this.ease = ease; return (T) this; }

        public T sameEaseBack(boolean useSameEaseBack) { this.useSameEaseBack = useSameEaseBack; return (T) this; }
    }

    /** The builder of the x/y animations. */
    @SuppressWarnings("unchecked")
    public static abstract class XYBuilder<T> extends Builder<T> {
        public T fromX(float x) { from[0] = x; return (T) this; }

        public T fromY(float y) { from[1] = y; return (T) this; }

        public T toX(float x) { to[0] = x; return (T) this; }

        public T toY(float y) { to[1] = y; return (T) this; }
    }
}
