/*
 * Click handler for one language row: on a click it reads the row's current adapter position,
 * takes the item at that position from the selector adapter's static list, and passes it to the
 * adapter's language-change listener when one is set.
 */
package com.galrifen.player.ui.adapter;

import android.view.View;

import com.galrifen.player.base.BaseItem;

import java.util.List;

public final class LanguageItemClickListener implements View.OnClickListener {
    public final SelectorLanguageAdapter.LanguageHolder holder;

    public LanguageItemClickListener(SelectorLanguageAdapter.LanguageHolder languageHolder) {
        this.holder = languageHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SelectorLanguageAdapter.LanguageHolder languageHolder = this.holder;
        // Read at click time, so it reflects moves since binding; it is -1 when the holder is no
        // longer bound to a position.
        int adapterPosition = languageHolder.getAdapterPosition();
        List<? extends BaseItem> list = SelectorLanguageAdapter.mList;
        // Rejects a null list, a position at or past the end and a negative position such as -1;
        // with a three-item list, only positions 0 to 2 pass.
        if (list != null && list.size() > adapterPosition && !SelectorLanguageAdapter.mList.isEmpty() && adapterPosition >= 0) {
            BaseItem baseItem = SelectorLanguageAdapter.mList.get(adapterPosition);
            // Casts the bound adapter to SelectorLanguageAdapter, so this listener works only on
            // holders attached to that adapter type.
            LanguageChangeListener iLanguageChange = ((SelectorLanguageAdapter) languageHolder.getBindingAdapter()).getOnVideoFileListener();
            // With no listener set, the click is ignored.
            if (iLanguageChange != null) {
                iLanguageChange.onLanguageChanged(baseItem);
            }
        }
    }
}
