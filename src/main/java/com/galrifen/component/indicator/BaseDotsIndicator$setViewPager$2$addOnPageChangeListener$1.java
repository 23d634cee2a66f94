/*
 * Bridges ViewPager page-change callbacks to a PageChangeHelper. Only scroll events are forwarded,
 * with the page position and its fractional offset. Selection and scroll-state changes are
 * ignored.
 */
package com.galrifen.component.indicator;

import androidx.viewpager.widget.ViewPager;

public final class BaseDotsIndicator$setViewPager$2$addOnPageChangeListener$1 implements ViewPager.OnPageChangeListener {
    public final PageChangeHelper $onPageChangeListenerHelper;

    public BaseDotsIndicator$setViewPager$2$addOnPageChangeListener$1(PageChangeHelper pageChangeHelper) {
        this.$onPageChangeListenerHelper = pageChangeHelper;
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int positionOffsetPixels) {
        // The pixel offset is dropped, because the helper works from position plus fraction alone.
        this.$onPageChangeListenerHelper.onPageScrolled(i, f);
    }
}
