/*
 * Bridges diff completion to the adapter's change listener, passing along the data object it was
 * created with.
 */
package com.lib.mvvm.recyclerviewbinding;

import com.lib.mvvm.recyclerviewbinding.diff.DiffListUpdateCallback;

public final class DiffUpdateCallback implements DiffListUpdateCallback.DiffChangeCallback {

    public final RecyclerViewBinder.BinderAdapter binding;
    public final Object data;

    public DiffUpdateCallback(RecyclerViewBinder.BinderAdapter binding, Object data) {
        this.binding = binding;
        this.data = data;
    }

    @Override
    public final void onDataChanged() {
        // The listener is read when the diff finishes, not when this callback is built.
        RecyclerViewBinder.ItemConsumer dataChangedCallback = this.binding.changeListener;
        if (dataChangedCallback != null) {
            dataChangedCallback.accept(this.data);
        }
    }
}
