// Stands in for BaseRecyclerViewAdapterHelper 2.9's MultiItemEntity (not served in that API).
package com.chad.library.adapter.base.entity;

/** An item that tells BaseMultiItemQuickAdapter which of its layouts it uses. */
public interface MultiItemEntity {
    int getItemType();
}
