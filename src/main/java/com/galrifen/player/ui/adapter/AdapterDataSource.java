/*
 * Abstracts an adapter over Selectable items, exposing its data list and its full and
 * single-position change notifications so selection code can update items and refresh them.
 */
package com.galrifen.player.ui.adapter;

import com.galrifen.player.bean.ui.Selectable;

import java.util.List;

public interface AdapterDataSource<T extends Selectable> {
    List<T> getData();
    void notifyDataSetChanged();
    void notifyItemChanged(int position);
}
