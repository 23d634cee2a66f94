/*
 * Adapts ViewPager2 page changes to a single Kotlin lambda that receives the selected page index
 * boxed as an Integer; scroll events are ignored.
 */
package com.galrifen.player.coins.util;

import androidx.viewpager2.widget.ViewPager2;

import kotlin.jvm.functions.Function1;

public final class OnPageSelectedCallback extends ViewPager2.OnPageChangeCallback {
   public final Function1 onPageSelected;

   public OnPageSelectedCallback(Function1 onPageSelected) {
      this.onPageSelected = onPageSelected;
   }

   /**
    * Left empty, as is onPageScrolled, so that only page selection reaches the lambda.
    */
   @Override
   public void onPageScrollStateChanged(int state) {
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public void onPageSelected(int position) {
      this.onPageSelected.invoke(Integer.valueOf(position));
   }
}
