// Stands in for BaseRecyclerViewAdapterHelper 2.9's BaseItemProvider (not served in that API).
package com.chad.library.adapter.base.provider;

import com.chad.library.adapter.base.BaseViewHolder;

/** One view type of a MultipleItemRvAdapter: its type number, its layout and how a row of it is bound. */
public abstract class BaseItemProvider<T> {

    public abstract int viewType();

    public abstract int layout();

    public abstract void convert(BaseViewHolder helper, T data, int position);
}
