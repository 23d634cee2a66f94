package com.galrifen.component.indicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Round dots; the dot of the page mostly in view is white, the others grey.
 */
public class DotsIndicator extends BaseDotsIndicator {
    public int dotColor = 0x80FFFFFF;
    public int selectedDotColor = Color.WHITE;

    public DotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addDot(int index) {
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        IndicatorDrawable drawable = new IndicatorDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(dotColor);
        View dot = new View(getContext());
        dot.setBackground(drawable);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 2, 0, size / 2, 0);
        addView(dot, params);
    }

    public void setDotColor(int index, int color) {
        View dot = getChildAt(index);
        if (dot != null && dot.getBackground() instanceof IndicatorDrawable) {
            ((IndicatorDrawable) dot.getBackground()).setColor(color);
        }
    }

    @Override
    public void refreshDots(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            setDotColor(i, i == position ? selectedDotColor : dotColor);
        }
    }

    @Override
    public PageChangeHelper buildPageChangeHelper(final ViewPager viewPager) {
        return new PageChangeHelper() {
            @Override
            public void resetPosition(int position) {
                setDotColor(position, dotColor);
            }

            @Override
            public void updateScroll(int selectedPosition, int nextPosition, float offset) {
                setDotColor(selectedPosition, offset < 0.5f ? selectedDotColor : dotColor);
                setDotColor(nextPosition, offset < 0.5f ? dotColor : selectedDotColor);
            }

            @Override
            public int getPageCount() {
                return getChildCount();
            }
        };
    }
}
