/*
 * Contract for a list screen that supplies item binding, its content view, a lifecycle owner, a
 * Context and a BaseListViewModel. Because it extends both listener interfaces, it also takes item
 * clicks and long clicks for the same DATA type.
 */
package com.galrifen.player.base.vm.delegate;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.lib.mvvm.recyclerviewbinding.RecyclerViewBinder;
import com.galrifen.player.base.vm.list.BaseListViewModel;

public interface ListDelegate<DATA> extends RecyclerViewBinder.OnItemClickListener<DATA>, RecyclerViewBinder.OnItemLongClickListener<DATA> {
   /**
    * Receives the binder builder so the implementer can set up how items are bound.
    */
   void bindItem(RecyclerViewBinder.Builder builder);

   View getContentView();

   LifecycleOwner getViewLifecycleOwner();

   Context requireContext();

   BaseListViewModel<DATA> vm();
}
