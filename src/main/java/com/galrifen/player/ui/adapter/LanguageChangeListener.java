/*
 * Callback that receives the BaseItem picked in the language selector list.
 */
package com.galrifen.player.ui.adapter;

import com.galrifen.player.base.BaseItem;

public interface LanguageChangeListener {
    void onLanguageChanged(BaseItem baseItem);
}
