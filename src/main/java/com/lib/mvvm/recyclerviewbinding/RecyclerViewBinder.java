/*
 * Binds a collection to a RecyclerView through one or more item layouts, with optional header and
 * footer views. Builder gathers layout ids with their binders and type tellers, builds a
 * BinderAdapter and wraps it in a RecyclerViewAdapterWrapper only when headers or footers exist.
 * It installs the result on the RecyclerView and returns a RecyclerViewBinder whose ViewBinding
 * base receives a ListBindingCallback holding both the inner and outer adapter. Item holders
 * lazily create a ViewBinding per child id through BindingRegistry. Data positions and adapter
 * positions differ by the header count, which refreshItem and getDataPosition account for.
 */
package com.lib.mvvm.recyclerviewbinding;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lib.mvvm.binding.ViewBinding;
import com.lib.mvvm.binding.BindingRegistry;
import com.lib.mvvm.recyclerviewbinding.diff.DiffCallback;
import com.lib.valuebinding.ui.AbstractBindableView;
import com.lib.valuebinding.ui.ValueView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Passes the supplied ViewConsumer to ViewBinding as the callback and null as its last argument;
 * Builder.build creates instances and sets wrapperAdapter afterwards.
 */
@SuppressWarnings("rawtypes")
public class RecyclerViewBinder extends ViewBinding<RecyclerView, Object> {

    /**
     * Non-null only when Builder.build wrapped the adapter for headers or footers; null means
     * adapter positions equal data positions.
     */
    public RecyclerViewAdapterWrapper wrapperAdapter;
    public RecyclerView recyclerView;

    public RecyclerViewBinder(RecyclerView recyclerView, Collection data, LifecycleOwner lifecycleOwner, ViewConsumer callback) {
        super(recyclerView, data, lifecycleOwner, callback, null);
        this.recyclerView = recyclerView;
    }

    /**
     * Prefers the wrapper so headers and footers are rebound too, falls back to whatever adapter
     * is installed, and does nothing if there is none.
     */
    public void refresh() {
        RecyclerView.Adapter adapter = wrapperAdapter;
        if (null == adapter) {
            adapter = recyclerView.getAdapter();
            if (null == adapter) return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes a data position; with a wrapper the header count is added, so with 2 headers data
     * position 3 notifies adapter position 5.
     */
    public void refreshItem(int position) {
        if (null == wrapperAdapter) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (null != adapter) adapter.notifyItemChanged(position);
        } else wrapperAdapter.notifyItemChanged(wrapperAdapter.getHeaderCount() + position);
    }

    /**
     * Serves both as the holder given to ItemViewBinder at creation and the ItemHolder given to
     * ItemDataBinder on each bind.
     */
    public static class BinderViewHolder extends RecyclerView.ViewHolder implements ItemHolderView, ItemHolder {
        public RecyclerView recyclerView;
        /**
         * Keyed by child view id and filled lazily by getBinder, so a recycled holder reuses the
         * same bindings.
         */
        public SparseArray<ViewBinding> binders = new SparseArray<>();

        @SuppressWarnings("unchecked")
        public BinderViewHolder(RecyclerView recyclerView, View itemView) {
            super(itemView);
            this.recyclerView = recyclerView;
        }

        /**
         * The first call for an id finds the child and registers it with BindingRegistry with null
         * data and owner; later calls return the cached binding.
         */
        public final ViewBinding getBinder(@IdRes int id) {
            ViewBinding holder = binders.get(id);
            if (null == holder) {
                View view = itemView.findViewById(id);
                holder = BindingRegistry.INSTANCE.bind(view, null, null);
                binders.put(id, holder);
            }
            return holder;
        }

        /**
         * 获取在集合中的位置(去除Header, Footer后)
         **/
        public int getDataPosition() {
            // getAdapterPosition is -1 when the holder is not bound, and subtracting headers keeps
            // it negative, which the click listeners test for.
            int position = getAdapterPosition();
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recyclerView.getAdapter();
            if (adapter instanceof RecyclerViewAdapterWrapper) {
                RecyclerViewAdapterWrapper wrapper = (RecyclerViewAdapterWrapper) adapter;
                position -= wrapper.getHeaderCount();
            }
            return position;
        }

        /**
         * Creates the binding on first use, then pushes the value through its LiveData.
         */
        public <DataType> void setValue(@IdRes int id, DataType data) {
            getBinder(id).liveData.setValue(data);
        }

        /**
         * A null value with the flag set hides the view without touching its data; otherwise the
         * view is made VISIBLE first, so a holder hidden for an earlier null item shows again when
         * reused for non-null data.
         */
        public <DataType> void setValueOrHide(int id, DataType data, boolean isHideWhenNull) {
            ViewBinding holder = getBinder(id);
            if (null == data && isHideWhenNull) holder.view.setVisibility(View.GONE);
            else {
                holder.view.setVisibility(View.VISIBLE);
                holder.liveData.setValue(data);
            }
        }

        /**
         * Looks in three places in order: an existing binding, a view cached as a tag on itemView
         * under the id, then findViewById, caching any hit; a missing view is not cached and is
         * searched for again. The id is used as a tag key, so it must be a resource id.
         */
        public <V extends View> V getView(int id) {
            V view;
            //ViewBinder
            ViewBinding viewBinding = binders.get(id);
            if (viewBinding != null) view = (V) viewBinding.view;
            else {
                //Cache View
                Object tag = itemView.getTag(id);
                if (tag instanceof View) view = (V) tag;
                else {
                    view = itemView.findViewById(id);
                    if (view != null) itemView.setTag(id, view);
                }
            }
            return view;
        }
    }

    /**
     * Holds the Space created for items no type teller matched.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Decides whether an item belongs to the layout it is registered under; required for every
     * type once more than one is registered.
     */
    public interface ItemDataTypeTeller<T> {
        boolean matches(T object);
    }

    /**
     * Called on every onBindViewHolder with the position BinderAdapter receives.
     */
    public interface ItemDataBinder<T> {
        void bind(RecyclerView recyclerView, ItemHolder itemHolder, T data, int position);
    }

    /**
     * Called once per created holder, before any data is bound, so it suits one-time setup of the
     * item view.
     */
    public interface ItemViewBinder {
        void bind(RecyclerView recyclerView, ItemHolderView itemView);
    }

    public interface ItemHolder {
        <V extends View> V getView(int id);

        <DataType> void setValue(@IdRes int id, DataType data);
    }

    /**
     * Empty marker type; BinderViewHolder is what implementations actually receive.
     */
    public interface ItemHolderView {
    }

    /**
     * The position and data come from getDataPosition at click time, so they stay correct after
     * the holder is recycled.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(View view, T data, int position);
    }

    /**
     * The returned flag is passed back to the view as whether the long click was consumed.
     */
    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(View view, T data, int position);
    }

    public interface ItemConsumer<T> {
        void accept(T item);
    }

    /**
     * Uses each layout resource id as its view type, so the type can be inflated directly.
     */
    public static class BinderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The list object never changes, only its contents, so code holding this reference always
         * sees the current data.
         */
        public final List items = new ArrayList<>();

        /**
         * These three arrays are the Builder's own instances, assigned by reference in build.
         */
        public SparseArray<ItemViewBinder> viewBinders;
        public SparseArray<ItemDataTypeTeller> typeTellers;
        public SparseArray<ItemDataBinder> dataBinders;

        public DiffCallback diffCallback;
        public OnItemClickListener itemClickListener;
        public OnItemLongClickListener itemLongClickListener;
        public ItemConsumer changeListener;

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // With a single type no teller is consulted, so single-layout lists need none.
            if (viewBinders.size() == 1) return viewBinders.keyAt(0);
            Object item = items.get(position);
            // SparseArray keys are sorted, so when tellers overlap the one registered under the
            // smallest layout id wins.
            for (int i = 0; i < viewBinders.size(); i++) {
                int key = viewBinders.keyAt(i);
                ItemDataTypeTeller teller = typeTellers.get(key);
                if (teller == null)
                    throw new IllegalStateException("ItemDataTypeTeller is required for multi-item RecyclerView, but not found for item at position: " + position);
                if (teller.matches(item)) return key;
            }
            // Sentinel for an item no teller accepted; onCreateViewHolder turns it into an empty
            // Space.
            return -9999999;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //空的站位布局
            if (viewType == -9999999)
                return new EmptyViewHolder(new Space(parent.getContext()));
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
            RecyclerViewBinder.BinderViewHolder itemHolder = new RecyclerViewBinder.BinderViewHolder((RecyclerView) parent, view);
            ItemViewBinder binder = viewBinders.get(viewType);
            if (binder != null) binder.bind((RecyclerView) parent, itemHolder);
            // Listeners are attached once per holder and resolve the position only when clicked.
            if (itemClickListener != null) {
                view.setOnClickListener(new ItemClickListener(itemHolder));
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(new ItemLongClickListener(itemHolder));
            }
            return itemHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //空的站位布局
            if (holder instanceof EmptyViewHolder) return;
            Object data = items.get(position);
            RecyclerViewBinder.BinderViewHolder binderHolder = (RecyclerViewBinder.BinderViewHolder) holder;
            @SuppressWarnings("unchecked")
            ItemDataBinder<Object> dataBinder = dataBinders.get(getItemViewType(position));
            if (null != dataBinder) dataBinder.bind(binderHolder.recyclerView, binderHolder, data, position);
        }

        class ItemClickListener implements View.OnClickListener {
            RecyclerViewBinder.BinderViewHolder itemHolder;

            public ItemClickListener(RecyclerViewBinder.BinderViewHolder itemHolder) {
                this.itemHolder = itemHolder;
            }

            @Override
            public void onClick(View v) {
                int position = itemHolder.getDataPosition();
                // Drops clicks that arrive while the holder is detached from the adapter.
                if (position < 0) return;
                // Indexes BinderAdapter's own list, so the header-stripped position is required.
                itemClickListener.onItemClick(v, items.get(position), position);
            }
        }

        class ItemLongClickListener implements View.OnLongClickListener {
            RecyclerViewBinder.BinderViewHolder itemHolder;

            public ItemLongClickListener(RecyclerViewBinder.BinderViewHolder itemHolder) {
                this.itemHolder = itemHolder;
            }

            @Override
            public boolean onLongClick(View v) {
                int position = itemHolder.getDataPosition();
                if (position < 0) return false;
                return itemLongClickListener.onItemLongClick(v, items.get(position), position);
            }
        }
    }

    /**
     * Collects configuration in public fields; only build applies it to the RecyclerView.
     */
    public static class Builder {
        public RecyclerView recyclerView;
        public Collection items;
        public LifecycleOwner owner;
        public DiffCallback diffCallback;
        /**
         * setHeader replaces index 0 while addHeader appends, so both can be combined.
         */
        public List<ValueView> headers = new ArrayList<>();
        public List<ValueView> footers = new ArrayList<>();
        public OnItemClickListener itemClickListener;
        public OnItemLongClickListener itemLongClickListener;
        public ItemConsumer changeListener;
        public RecyclerView.LayoutManager layoutManager;
        public RecyclerView.ItemDecoration itemDecoration;

        /**
         * Each array is keyed by layout id; the capacity of 1 fits the single-type case.
         */
        public SparseArray<ItemViewBinder> viewBinders = new SparseArray<>(1);
        public SparseArray<ItemDataTypeTeller> typeTellers = new SparseArray<>(1);
        public SparseArray<ItemDataBinder> dataBinders = new SparseArray<>(1);

        /**
         * The cast requires the header to extend AbstractBindableView, otherwise a
         * ClassCastException is thrown; visibility is written to its field directly.
         */
        public Builder setHeader(ValueView header, boolean isVisible) {
            if (headers.isEmpty()) headers.add(header);
            else headers.set(0, header);
            ((AbstractBindableView) header).visible = isVisible;
            return this;
        }

        public Builder addHeader(ValueView header, boolean isVisible) {
            headers.add(header);
            ((AbstractBindableView) header).visible = isVisible;
            return this;
        }

        public Builder recyclerView(RecyclerView recyclerView) { this.recyclerView = recyclerView; return this; }

        public Builder layoutManager(RecyclerView.LayoutManager layoutManager) { this.layoutManager = layoutManager; return this; }

        public Builder diffCallback(DiffCallback diffCallback) { this.diffCallback = diffCallback; return this; }

        public Builder itemClickListener(OnItemClickListener itemClickListener) { this.itemClickListener = itemClickListener; return this; }

        public Builder itemLongClickListener(OnItemLongClickListener itemLongClickListener) { this.itemLongClickListener = itemLongClickListener; return this; }

        public Builder changeListener(ItemConsumer changeListener) { this.changeListener = changeListener; return this; }

        /**
         * The layout id doubles as the view type, and registering the same id again overwrites its
         * entries. Null view or data binders are still stored and counted, but a null teller is
         * not, which build rejects once there are several types.
         */
        public <T> Builder register(@LayoutRes int itemViewType, @Nullable ItemViewBinder itemViewBinder, @Nullable ItemDataBinder<T> dataBinder, @Nullable ItemDataTypeTeller<?> dataTypeTeller) {
            viewBinders.put(itemViewType, itemViewBinder);
            dataBinders.put(itemViewType, dataBinder);
            if (null != dataTypeTeller) typeTellers.put(itemViewType, dataTypeTeller);
            return this;
        }

        public Builder setRecyclerView(RecyclerView recyclerView) { this.recyclerView = recyclerView; return this; }

        public Builder setLifeCycleOwner(LifecycleOwner owner) { this.owner = owner; return this; }

        /** The listener receives the new list, which may be null. */
        public Builder addChangeListener(ItemConsumer<List<?>> changeListener) { this.changeListener = changeListener; return this; }

        public <T> Builder setOnItemClickListener(OnItemClickListener<T> itemClickListener) { this.itemClickListener = itemClickListener; return this; }

        public RecyclerViewBinder build() {
            if (null == recyclerView) throw new IllegalStateException("RecyclerView cannot be null.");
            // Turning off change animations lets refreshItem rebind an item in place without the
            // cross-fade.
            if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // Compares key counts, e.g. two layouts registered with only one teller gives sizes 2,
            // 2 and 1 and throws; a single type skips the check.
            if (viewBinders.size() > 1 && (viewBinders.size() != dataBinders.size() || viewBinders.size() != typeTellers.size()))
                throw new IllegalStateException("Must convert same count of ItemViewBinders/ItemDataBinders/ItemDataTypeTellers if there're more than one viewType");
            // Without an explicit manager a vertical LinearLayoutManager is used.
            if (layoutManager != null) recyclerView.setLayoutManager(layoutManager);
            else recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            final BinderAdapter adapter = new BinderAdapter();
            adapter.viewBinders = viewBinders;
            adapter.typeTellers = typeTellers;
            adapter.dataBinders = dataBinders;
            adapter.diffCallback = diffCallback;
            adapter.itemClickListener = itemClickListener;
            adapter.itemLongClickListener = itemLongClickListener;
            adapter.changeListener = changeListener;

            RecyclerView.Adapter<?> finalAdapter;
            if (headers.isEmpty() && footers.isEmpty()) finalAdapter = adapter;
            else {
                RecyclerViewAdapterWrapper wrapper = RecyclerViewAdapterWrapper.wrap(adapter).addHeaderViews(headers).addFooterViews(footers);
                finalAdapter = wrapper;

                // Only applies when a GridLayoutManager was set through the builder, because the
                // default manager is linear.
                if (layoutManager instanceof GridLayoutManager) {
                    // The existing lookup is captured before replacement so normal items can
                    // delegate to it.
                    GridLayoutManager.SpanSizeLookup spanSizeLookup = ((GridLayoutManager) layoutManager).getSpanSizeLookup();
                    ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            boolean isHeader = wrapper.isHeaderView(position), isFooter = wrapper.isFooterView(position);
                            int realPosition = position - wrapper.getHeaderCount();
                            // Headers and footers fill the whole row; other items use the old
                            // lookup with the header-stripped position, e.g. with 1 header and
                            // span count 3, position 0 spans 3 and position 4 asks the old lookup
                            // about 3.
                            return isHeader || isFooter ? ((GridLayoutManager) layoutManager).getSpanCount() : spanSizeLookup.getSpanSize(realPosition);
                        }
                    });
                }
            }

            recyclerView.setAdapter(finalAdapter);
            // The callback gets the inner adapter, which owns items, and the installed adapter,
            // which must be notified so header offsets apply.
            ViewConsumer callback = new ListBindingCallback(adapter, finalAdapter);
            RecyclerViewBinder binder = new RecyclerViewBinder(recyclerView, items, owner, callback);
            if (finalAdapter instanceof RecyclerViewAdapterWrapper) binder.wrapperAdapter = (RecyclerViewAdapterWrapper) finalAdapter;
            if (null != itemDecoration) recyclerView.addItemDecoration(itemDecoration);
            return binder;
        }

    }

}
