// Stands in for BaseRecyclerViewAdapterHelper 2.9's ItemDragAndSwipeCallback (not served in that API).
package com.chad.library.adapter.base.callback;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;

/** The ItemTouchHelper callback of a BaseItemDraggableAdapter: item rows move while dragging is enabled; no swiping. */
public class ItemDragAndSwipeCallback extends ItemTouchHelper.Callback {

    private final BaseItemDraggableAdapter<?, ?> mAdapter;
    private boolean dragging;

    public ItemDragAndSwipeCallback(BaseItemDraggableAdapter<?, ?> adapter) {
        mAdapter = adapter;
    }

    private static boolean isItemRow(RecyclerView.ViewHolder holder) {
        int viewType = holder.getItemViewType();
        return viewType != BaseQuickAdapter.HEADER_VIEW && viewType != BaseQuickAdapter.FOOTER_VIEW
                && viewType != BaseQuickAdapter.LOADING_VIEW;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!mAdapter.isItemDraggable() || !isItemRow(viewHolder)) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        if (!isItemRow(target)) {
            return false;
        }
        mAdapter.onItemDragMoving(source, target);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragging = true;
            mAdapter.onItemDragStart(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (dragging) {
            dragging = false;
            mAdapter.onItemDragEnd(viewHolder);
        }
    }
}
