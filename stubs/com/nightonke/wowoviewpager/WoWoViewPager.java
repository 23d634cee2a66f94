// Stands in for WoWoViewPager (com.nightonke:wowoviewpager, served by no registry): a ViewPager whose page scroll drives
// each registered view animation between its start and end states.
package com.nightonke.wowoviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.nightonke.wowoviewpager.Animation.ViewAnimation;
import com.nightonke.wowoviewpager.Enum.Ease;

import java.util.ArrayList;
import java.util.List;

public class WoWoViewPager extends ViewPager {

    private final List<ViewAnimation> viewAnimations = new ArrayList<>();
    private float lastOffset = -1;

    public WoWoViewPager(Context context) {
        super(context);
    }

    public WoWoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        float now = position + offset;
        if (now == lastOffset) return;
        boolean reverse = now < lastOffset;
        lastOffset = now;
        // The pages passed end in their end states and the next page waits in its start state, before the page
        // under the scroll plays.
        for (ViewAnimation viewAnimation : viewAnimations) {
            viewAnimation.play(position - 1, 1f, false);
            viewAnimation.play(position + 1, 0f, false);
            viewAnimation.play(position, offset, reverse);
        }
    }

    /** Creates a view animation for the view, played as the pager scrolls. */
    public ViewAnimation addAnimation(View view) {
        ViewAnimation viewAnimation = new ViewAnimation(view);
        viewAnimations.add(viewAnimation);
        return viewAnimation;
    }

    /** Sets the ease of every page animation added so far. */
    public void setEase(Ease ease) {
        for (ViewAnimation viewAnimation : viewAnimations) viewAnimation.setEase(ease);
    }
}
