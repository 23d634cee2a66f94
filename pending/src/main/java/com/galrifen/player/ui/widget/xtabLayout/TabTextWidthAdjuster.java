/*
 * Runnable that widens a tab when its title would leave too little room. It measures the text
 * bounds with a new Paint at the layout's tab text size. If the leftover width is under 20dp, it
 * rewrites the tab's layout params width.
 */
package com.galrifen.player.ui.widget.xtabLayout;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.ViewGroup;

public final class TabTextWidthAdjuster implements Runnable {

    public final XTabLayout tabLayout;
    public final XTabLayout.TabView tab;

    public TabTextWidthAdjuster(XTabLayout tabLayout, XTabLayout.TabView tab) {
        this.tabLayout = tabLayout;
        this.tab = tab;
    }

    @Override
    public final void run() {
        // The width is read when the runnable executes, so it reflects whatever layout has
        // happened by then.
        int tabWidth = tab.getWidth();
        String text = tab.getText();
        if (!TextUtils.isEmpty(text)) {
            Paint textPaint = new Paint();
            textPaint.setTextSize(tabLayout.tabTextSize);
            Rect rect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rect);
            int width = rect.width();
            int remainTabWidth = tabWidth - width;
            // Widen the tab so the text keeps at least 20dp of padding
            if (remainTabWidth < tabLayout.dpToPx(20)) {
                // Example: text 100px wide in a 110px tab leaves 10px; if 20dp is 40px, the new
                // width is 140px.
                int totalWidth = width + tabLayout.dpToPx(20);
                ViewGroup.LayoutParams params = tab.getLayoutParams();
                params.width = totalWidth;
                tab.setLayoutParams(params);
            }
        }
    }
}
