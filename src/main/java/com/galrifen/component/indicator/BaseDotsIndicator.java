package com.galrifen.component.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of one dot per page of a ViewPager; subclasses draw the dots and follow the scroll.
 */
public abstract class BaseDotsIndicator extends LinearLayout {

    public BaseDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public abstract void addDot(int index);

    /**
     * Shows page position as the selected one and every other page as unselected.
     */
    public abstract void refreshDots(int position);

    public abstract PageChangeHelper buildPageChangeHelper(ViewPager viewPager);

    public void setViewPager(ViewPager viewPager) {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            addDot(i);
        }
        refreshDots(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(
                new BaseDotsIndicator$setViewPager$2$addOnPageChangeListener$1(buildPageChangeHelper(viewPager)));
    }
}
