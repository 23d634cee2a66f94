/*
 * Forwards a row click to the adapter's item click listener, with the bound item and its data
 * position.
 */
package com.lib.mvvm.recyclerviewbinding;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {

    public final RecyclerViewBinder.BinderAdapter binding;
    public final RecyclerViewBinder.BinderViewHolder position;

    public ItemClickListener(RecyclerViewBinder.BinderAdapter binding,
            RecyclerViewBinder.BinderViewHolder position) {
        this.binding = binding;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        RecyclerViewBinder.BinderAdapter binding = this.binding;
        // The position is read at click time, so it reflects the holder's current binding; a
        // negative value or one past the last item skips the callback.
        int itemPosition = this.position.getDataPosition();
        if (itemPosition >= 0 && itemPosition <= binding.items.size() - 1) {
            binding.itemClickListener.onItemClick(v, binding.items.get(itemPosition), itemPosition);
        }
    }
}
