/*
 * Callbacks for taps on a toolbar's left icon and its right-side views.
 */
package com.galrifen.player.ui.widget.toolbar;

import android.view.View;

public interface ToolbarListener {
    void onTitleLeftIconClick();
    void onTitleRightViewClick(View v, int id);
}
