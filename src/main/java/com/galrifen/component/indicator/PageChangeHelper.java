/*
 * Turns a pager's scroll position into calls on subclass hooks. On each scroll, updateScroll gets
 * the two pages being blended, and pages that are no longer between them get resetPosition. The
 * last left/right pair is kept in fields that start at -1, so pages passed over since the previous
 * call can be reset.
 */
package com.galrifen.component.indicator;

import java.util.Iterator;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public abstract class PageChangeHelper {
    public int lastLeftPosition = -1;
    public int lastRightPosition = -1;

    public abstract void resetPosition(int position);

    public abstract void updateScroll(int selectedPosition, int nextPosition, float offset);

    public abstract int getPageCount();

    public final void onPageScrolled(int i, float f) {
        float offset = i + f;
        float lastPageIndex = getPageCount() - 1;
        // keep the offset strictly below the last page so a right neighbour always exists
        if (offset == lastPageIndex) {
            offset = lastPageIndex - 0.0001F;
        }
        // Example: position 2 with fraction 0.25 gives offset 2.25, left 2, right 3, and 0.25
        // passed to updateScroll.
        int leftPosition = (int) offset;
        int rightPosition = leftPosition + 1;
        // Skips when no right page exists. With one page, lastPageIndex is 0, offset becomes
        // -0.0001 and casts to 0, so right 1 exceeds 0.
        if (!(rightPosition > lastPageIndex) && leftPosition != -1) {
            updateScroll(leftPosition, rightPosition, offset % 1);
            int lastLeft = this.lastLeftPosition;
            if (lastLeft != -1) {
                if (leftPosition > lastLeft) {
                    // until excludes leftPosition, so moving left from 1 to 3 resets pages 1 and
                    // 2.
                    Iterator iterator = RangesKt.until(lastLeft, leftPosition).iterator();
                    while (iterator.hasNext()) {
                        resetPosition(((IntIterator) iterator).nextInt());
                    }
                }
                int lastRight = this.lastRightPosition;
                // When scrolling back, the old right page is reset, then the inclusive range from
                // new right plus one up to it.
                if (rightPosition < lastRight) {
                    resetPosition(lastRight);
                    Iterator iterator = new IntRange(rightPosition + 1, this.lastRightPosition).iterator();
                    while (iterator.hasNext()) {
                        resetPosition(((IntIterator) iterator).nextInt());
                    }
                }
            }
            this.lastLeftPosition = leftPosition;
            this.lastRightPosition = rightPosition;
        }
    }
}
