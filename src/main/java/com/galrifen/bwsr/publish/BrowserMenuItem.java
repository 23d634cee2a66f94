/*
 * Browser menu entry that adds its MenuItem to a Menu and handles its clicks.
 */
package com.galrifen.bwsr.publish;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.IdRes;

import com.galrifen.bwsr.page.BrowserFragment;

public interface BrowserMenuItem {

    @IdRes
    int id();

    MenuItem createMenuItem(Menu menu);

    void onMenuItemClick(BrowserFragment fragment, MenuItem item);
}
