/*
 * Callback for an action on a list item that passes the view, the item's position and the item
 * itself.
 */
package com.galrifen.pl.ui.ui.listener;

import android.view.View;

public interface ItemActionListener<T> {
    void onItemAction(View view, int itemPosition, T t);
}
