/*
 * Contract for a screen part that supplies a recycler binder and its builder, a placeholder state
 * view and a layout resource, and can restore itself from a saved Bundle.
 */
package com.galrifen.player.base.vm.delegate;

import android.os.Bundle;

import androidx.annotation.LayoutRes;

import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder;
import com.galrifen.player.ui.widget.PlaceholderStateView;

public interface ItemDelegate {
   /**
    * Because it is declared in an interface, this zero constant is implicitly public static final.
    */
   int defaultValue = 0;

   RecyclerViewBinder.Builder getBinder();

   RecyclerViewBinder getAdapter();

   PlaceholderStateView getStateView();

   @LayoutRes
   int getLayoutRes();

   void restoreState(Bundle savedState);
}
