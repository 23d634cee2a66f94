/*
 * Keeps a CircleIndicator in step with a ViewPager2. In SOLO mode the indicator moves only when a
 * page is selected, jumping to it with zero offset. In any other mode it follows scrolling
 * continuously, using the page position and fractional offset. Each update requests layout and a
 * redraw.
 */
package com.galrifen.player.ui.views.indicator;

import androidx.viewpager2.widget.ViewPager2;

public class CircleIndicatorPageListener extends ViewPager2.OnPageChangeCallback {
    public final CircleIndicator indicator;

    public CircleIndicatorPageListener(CircleIndicator circleIndicator) {
        this.indicator = circleIndicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        CircleIndicator circleIndicator = this.indicator;
        if (circleIndicator.mode != CircleIndicator.IndicatorMode.SOLO) {
            // For example, halfway from page 2 to page 3 gives position 2 and offset 0.5.
            circleIndicator.currentPosition = position;
            circleIndicator.positionOffset = positionOffset;
            circleIndicator.requestLayout();
            circleIndicator.invalidate();
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        CircleIndicator circleIndicator = this.indicator;
        if (circleIndicator.mode == CircleIndicator.IndicatorMode.SOLO) {
            circleIndicator.currentPosition = position;
            // The offset is reset to 0 so the indicator rests exactly on the selected page.
            circleIndicator.positionOffset = 0.0f;
            circleIndicator.requestLayout();
            circleIndicator.invalidate();
        }
    }
}
