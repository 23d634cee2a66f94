/*
 * Forwards each of the three ViewPager2 page-change events to its own Kotlin lambda, boxing the
 * primitive arguments because FunctionN takes objects. None of the lambdas is null-checked, so all
 * three must be supplied.
 */
package com.galrifen.player.coins.util;

import androidx.viewpager2.widget.ViewPager2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
   public final Function1 onPageScrollStateChanged;
   public final Function3 onPageScrolled;
   public final Function1 onPageSelected;

   public PageChangeCallback(Function1 onPageScrollStateChanged, Function3 onPageScrolled, Function1 onPageSelected) {
      this.onPageScrollStateChanged = onPageScrollStateChanged;
      this.onPageScrolled = onPageScrolled;
      this.onPageSelected = onPageSelected;
   }

   @Override
   public void onPageScrollStateChanged(int state) {
      // state is one of ViewPager2's SCROLL_STATE constants: idle, dragging or settling.
      this.onPageScrollStateChanged.invoke(Integer.valueOf(state));
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // The arguments keep ViewPager2's order: page index, fractional offset in [0, 1), then
      // offset in pixels.
      this.onPageScrolled.invoke(Integer.valueOf(position), Float.valueOf(positionOffset), Integer.valueOf(positionOffsetPixels));
   }

   @Override
   public void onPageSelected(int position) {
      this.onPageSelected.invoke(Integer.valueOf(position));
   }
}
