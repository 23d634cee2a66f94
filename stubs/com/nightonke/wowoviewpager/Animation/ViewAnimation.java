// Stands in for WoWoViewPager's ViewAnimation (com.nightonke:wowoviewpager, served by no registry): the page animations
// of one view.
package com.nightonke.wowoviewpager.Animation;

import android.view.View;

import com.nightonke.wowoviewpager.Enum.Ease;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimation {

    private final View view;
    private final List<PageAnimation> animations = new ArrayList<>();

    public ViewAnimation(View view) {
        this.view = view;
    }

    public ViewAnimation add(PageAnimation animation) {
        animations.add(animation);
        return this;
    }

    /** Plays, in the order added, the animations of that page at the pager's offset in it. */
    public void play(int page, float offset, boolean easeReverse) {
        for (PageAnimation animation : animations) {
            if (animation.page == page) animation.play(view, offset, easeReverse);
        }
    }

    public void setEase(Ease ease) {
        for (PageAnimation animation : animations) animation.ease = ease;
    }
}
