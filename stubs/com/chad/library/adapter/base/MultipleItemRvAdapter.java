// Stands in for BaseRecyclerViewAdapterHelper 2.9's MultipleItemRvAdapter (not served in that API).
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.List;

/**
 * A BaseQuickAdapter whose rows are laid out and bound by item providers: getViewType(item) picks the type, and the
 * provider registered for that type (registerItemProvider, run by finishInitialize) gives the layout and binds the row.
 */
public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {

    protected ProviderDelegate<T> mProviderDelegate;

    public MultipleItemRvAdapter(List<T> data) {
        super(data);
    }

    protected abstract int getViewType(T t);

    public abstract void registerItemProvider();

    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate<>();
        registerItemProvider();
    }

    @Override
    protected int getDefItemViewType(int position) {
        return getViewType(mData.get(position));
    }

    @Override
    protected V onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(mLayoutInflater.inflate(mProviderDelegate.providers.get(viewType).layout(), parent, false));
    }

    @Override
    protected void convert(V helper, T item) {
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        mProviderDelegate.providers.get(helper.getItemViewType()).convert(helper, item, position);
    }

    /** The providers of a MultipleItemRvAdapter, by view type. */
    public static class ProviderDelegate<T> {
        final SparseArray<BaseItemProvider<T>> providers = new SparseArray<>();

        public void registerProvider(BaseItemProvider<T> provider) {
            providers.put(provider.viewType(), provider);
        }
    }
}
