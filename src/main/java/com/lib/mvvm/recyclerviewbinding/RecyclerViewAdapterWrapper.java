/*
 * Decorates another RecyclerView adapter with header and footer rows supplied by ValueView
 * objects. Adapter positions run as visible headers, then the wrapped items, then visible footers.
 * A hidden entry keeps its list slot but takes no position, so the helpers translate between list
 * indexes and adapter positions by counting visible entries. Extra rows encode their list index in
 * a reserved view type, and every other call is forwarded with the position shifted by the visible
 * header count.
 */
package com.lib.mvvm.recyclerviewbinding;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.valuebinding.ui.ValueView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerView.Adapter<RecyclerView.ViewHolder> mWrappedAdapter;

    /**
     * List order is display order; an entry's index here is what the view types encode.
     */
    private List<ValueView> mFooterViewList = new ArrayList<>();
    private List<ValueView> mHeaderViewList = new ArrayList<>();

    private RecyclerViewAdapterWrapper(RecyclerView.Adapter<?> wrapped) {
        mWrappedAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) wrapped;
    }

    /**
     * Maps the n-th visible footer to its footer-list index. For footers [hidden, visible,
     * visible], visiblePosition 1 passes index 1 (visible 0) and returns 2. No match returns 0.
     */
    private int getFooterListPosition(int visiblePosition) {
        int ret = 0;
        // find list position
        final int count = mFooterViewList.size();
        for (int i = 0; i < count; i++) {
            if (mFooterViewList.get(i).isVisible()) {
                if (visiblePosition == ret) {
                    return i;
                }
                ret++;
            }
        }
        return 0;
    }

    /**
     * Counts the visible footers before listPosition, then adds the headers and wrapped items. The
     * footer's own visibility is not counted, so the result is the same before and after it is
     * toggled.
     */
    private int getFooterVisiblePosition(int listPosition) {
        int ret = 0;
        // find visible position
        final int count = mFooterViewList.size();
        for (int i = 0; i < count; i++) {
            if (listPosition == i) {
                break;
            }
            if (mFooterViewList.get(i).isVisible()) {
                ret++;
            }
        }
        return getHeaderCount() + mWrappedAdapter.getItemCount() + ret;
    }

    /**
     * Headers start at adapter position 0, so callers pass the adapter position directly as
     * visiblePosition.
     */
    private int getHeaderListPosition(int visiblePosition) {
        int ret = 0;
        // find list position
        final int count = mHeaderViewList.size();
        for (int i = 0; i < count; i++) {
            if (mHeaderViewList.get(i).isVisible()) {
                if (visiblePosition == ret) {
                    return i;
                }
                ret++;
            }
        }
        return 0;
    }

    /**
     * Counts the visible headers before listPosition. For headers [visible, hidden, visible],
     * index 2 gives adapter position 1.
     */
    private int getHeaderVisiblePosition(int listPosition) {
        int ret = 0;
        // find visible position
        final int count = mHeaderViewList.size();
        for (int i = 0; i < count; i++) {
            if (listPosition == i) {
                break;
            }
            if (mHeaderViewList.get(i).isVisible()) {
                ret++;
            }
        }
        return ret;
    }

    /**
     * Valid only for rows that are neither header nor footer.
     */
    private int recalculatePosition(int position) {
        return position - getHeaderCount();
    }

    /**
     * The only way to build a wrapper, since the constructor is private.
     */
    public static RecyclerViewAdapterWrapper wrap(RecyclerView.Adapter<?> adapter) {
        return new RecyclerViewAdapterWrapper(adapter);
    }

    /**
     * Null and already-added views (by equals) are ignored, and no notify is sent; a new footer is
     * counted only while it reports itself visible.
     */
    public RecyclerViewAdapterWrapper addFooterView(ValueView view) {
        if (view != null) {
            if (!mFooterViewList.contains(view)) {
                mFooterViewList.add(view);
            }
        }
        return this;
    }

    /**
     * viewList must not be null; each element goes through addFooterView.
     */
    public RecyclerViewAdapterWrapper addFooterViews(List<ValueView> viewList) {
        for (ValueView view : viewList) {
            addFooterView(view);
        }
        return this;
    }

    public RecyclerViewAdapterWrapper addHeaderView(ValueView view) {
        if (view != null) {
            if (!mHeaderViewList.contains(view)) {
                mHeaderViewList.add(view);
            }
        }
        return this;
    }

    public RecyclerViewAdapterWrapper addHeaderViews(List<ValueView> viewList) {
        for (ValueView view : viewList) {
            addHeaderView(view);
        }
        return this;
    }

    /**
     * Recomputed on every call, so each position lookup walks the lists again.
     */
    public int getFooterCount() {
        int ret = 0;
        for (ValueView view : mFooterViewList) {
            if (view.isVisible()) {
                ret++;
            }
        }
        return ret;
    }

    public int getHeaderCount() {
        int ret = 0;
        for (ValueView view : mHeaderViewList) {
            if (view.isVisible()) {
                ret++;
            }
        }
        return ret;
    }

    @Override
    public int getItemCount() {
        return mWrappedAdapter.getItemCount() + getHeaderCount() + getFooterCount();
    }

    @Override
    public long getItemId(int position) {
        // Header ids are -10000 minus the adapter position, so position 2 gives -10002; footer ids
        // are offset from -20000 against the full footer list size.
        if (isHeaderView(position)) {
            return -10000 - position;
        }
        if (isFooterView(position)) {
            return -20000 - (position - (getItemCount() - mFooterViewList.size()));
        }
        return mWrappedAdapter.getItemId(recalculatePosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // A header at list index 3 gets type -10003, and a footer at index 1 gets -20001;
        // onCreateViewHolder decodes these back.
        if (isHeaderView(position)) {
            return -10000 - getHeaderListPosition(position);
        }
        if (isFooterView(position)) {
            // Subtracting the headers and wrapped items gives the footer's visible index, which is
            // then mapped to its list index.
            return -20000 - getFooterListPosition(position - (getItemCount() - getFooterCount()));
        }
        int type = mWrappedAdapter.getItemViewType(recalculatePosition(position));
        // Wrapped types from -30000 to -10000 inclusive are rejected so they cannot collide with
        // the encoded extra types.
        if (type <= -10000 && type >= -30000) {
            throw new IllegalStateException("Avoid using viewType less than -10000 and greater than -20000, they are reserved for headerView and footerView in RecyclerViewAdapterWrapper.");
        }
        return type;
    }

    /**
     * Any position from headers plus wrapped items onward counts as a footer.
     */
    public boolean isFooterView(int position) {
        final int itemCount = mWrappedAdapter.getItemCount();
        return position >= itemCount + getHeaderCount();
    }

    /**
     * Takes a footer-list index, not an adapter position; an out-of-range index throws from
     * List.get.
     */
    public boolean isFooterViewVisible(int position) {
        ValueView view = mFooterViewList.get(position);
        return view != null && view.isVisible();
    }

    public boolean isHeaderView(int position) {
        return position < getHeaderCount();
    }

    public boolean isHeaderViewVisible(int position) {
        ValueView view = mHeaderViewList.get(position);
        return view != null && view.isVisible();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mWrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An extra row is bound by its ValueView against the holder's itemView. The wrapped
        // adapter only ever sees its own holders, with positions shifted by the headers.
        if (holder instanceof ExtraViewHolder) {
            ExtraViewHolder extraViewHolder = (ExtraViewHolder) holder;
            extraViewHolder.extraView.bindView(extraViewHolder.itemView);
        } else {
            mWrappedAdapter.onBindViewHolder(holder, recalculatePosition(position));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
            List<Object> payloads) {
        // Payloads are ignored for extra rows; they are always rebound in full.
        if (holder instanceof ExtraViewHolder) {
            ExtraViewHolder extraViewHolder = (ExtraViewHolder) holder;
            extraViewHolder.extraView.bindView(extraViewHolder.itemView);
        } else {
            mWrappedAdapter.onBindViewHolder(holder, recalculatePosition(position), payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type -10002 selects header index 2, and -20000 selects footer index 0; any other type
        // goes to the wrapped adapter.
        if (viewType <= -10000 && viewType > -20000) {
            final ValueView extraView = mHeaderViewList.get(-10000 - viewType);
            final RecyclerView.ViewHolder extraViewHolder = new ExtraViewHolder(extraView, parent);
            return extraViewHolder;
        }
        if (viewType <= -20000 && viewType > -30000) {
            final ValueView extraView = mFooterViewList.get(-20000 - viewType);
            final RecyclerView.ViewHolder extraViewHolder = new ExtraViewHolder(extraView, parent);
            return extraViewHolder;
        }
        return mWrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        mWrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // Extra rows get the default RecyclerView answer.
        if (holder instanceof ExtraViewHolder) {
            return super.onFailedToRecycleView(holder);
        }
        return mWrappedAdapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Attach and detach events for extra rows are dropped; only wrapped holders are forwarded.
        if (holder instanceof ExtraViewHolder) {
        } else {
            mWrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof ExtraViewHolder) {
        } else {
            mWrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // An extra row calls recycle on its ValueView instead of the wrapped adapter.
        if (holder instanceof ExtraViewHolder) {
            ExtraViewHolder extraViewHolder = (ExtraViewHolder) holder;
            extraViewHolder.extraView.recycle();
        } else {
            mWrappedAdapter.onViewRecycled(holder);
        }
    }

    /**
     * Defaults to a full notifyDataSetChanged.
     */
    public RecyclerViewAdapterWrapper setFooterViewVisible(int position, boolean visible) {
        return setFooterViewVisible(position, visible, false);
    }

    public RecyclerViewAdapterWrapper setFooterViewVisible(int position, boolean visible,
            boolean useNotifyItem) {
        // An index past the end is ignored, and nothing happens when the visibility already
        // matches.
        if (position >= mFooterViewList.size()) {
            return this;
        }
        ValueView view = mFooterViewList.get(position);
        if (view != null && view.isVisible() != visible) {
            if (visible) {
                view.setVisible(true);
                // Visibility is set first, so getItemCount already reflects the row when the
                // item-level notify fires; the computed position does not depend on the footer's
                // own state.
                if (useNotifyItem) {
                    notifyItemInserted(getFooterVisiblePosition(position));
                } else {
                    notifyDataSetChanged();
                }
            } else {
                view.setVisible(false);
                if (useNotifyItem) {
                    notifyItemRemoved(getFooterVisiblePosition(position));
                } else {
                    notifyDataSetChanged();
                }
            }
        }
        return this;
    }

    public RecyclerViewAdapterWrapper setFooterViewVisible(boolean visible) {
        return setFooterViewVisible(0, visible);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Applied to both adapters so their flags agree. RecyclerView rejects this change once the
        // adapter has observers, so call it before attaching.
        super.setHasStableIds(hasStableIds);
        mWrappedAdapter.setHasStableIds(hasStableIds);
    }

    public RecyclerViewAdapterWrapper setHeaderViewVisible(int position, boolean visible) {
        return setHeaderViewVisible(position, visible, false);
    }

    /**
     * Same flow as the footer version. Hiding header index 2 in [visible, visible, visible]
     * removes adapter position 2.
     */
    public RecyclerViewAdapterWrapper setHeaderViewVisible(int position, boolean visible,
            boolean useNotifyItem) {
        if (position >= mHeaderViewList.size()) {
            return this;
        }
        ValueView view = mHeaderViewList.get(position);
        if (view != null && view.isVisible() != visible) {
            if (visible) {
                view.setVisible(true);
                if (useNotifyItem) {
                    notifyItemInserted(getHeaderVisiblePosition(position));
                } else {
                    notifyDataSetChanged();
                }
            } else {
                view.setVisible(false);
                if (useNotifyItem) {
                    notifyItemRemoved(getHeaderVisiblePosition(position));
                } else {
                    notifyDataSetChanged();
                }
            }
        }
        return this;
    }

    public RecyclerViewAdapterWrapper setHeaderViewVisible(boolean visible) {
        return setHeaderViewVisible(0, visible);
    }

    /**
     * The ValueView's created view becomes itemView here, and the holder keeps the ValueView so
     * that bind and recycle can reach it.
     */
    public static class ExtraViewHolder extends RecyclerView.ViewHolder {

        public final ValueView extraView;

        public ExtraViewHolder(ValueView extraView, ViewGroup parent) {
            super(extraView.createView(parent));
            this.extraView = extraView;
        }
    }
}
