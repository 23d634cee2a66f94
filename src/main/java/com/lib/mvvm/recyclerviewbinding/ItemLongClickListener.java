/*
 * Forwards a row long-click to the adapter's long-click listener and returns whether that listener
 * consumed the event.
 */
package com.lib.mvvm.recyclerviewbinding;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final RecyclerViewBinder.BinderAdapter binding;
    public final RecyclerViewBinder.BinderViewHolder position;

    public ItemLongClickListener(RecyclerViewBinder.BinderAdapter binding,
            RecyclerViewBinder.BinderViewHolder position) {
        this.binding = binding;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        RecyclerViewBinder.BinderAdapter binding = this.binding;
        int itemPosition = this.position.getDataPosition();
        // A negative position, or one past the last item, returns false, so the long-click is left
        // unconsumed for the view system.
        return itemPosition >= 0 && itemPosition <= binding.items.size() - 1
                ? binding.itemLongClickListener.onItemLongClick(v, binding.items.get(itemPosition), itemPosition)
                : false;
    }
}
