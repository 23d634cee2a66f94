package com.valvatec.base

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

/**
 * Hands the edit bar's callbacks to its host fragment until the host is cleared.
 */
class ActionModeDelegate(var host: ActionMode.Callback?) : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode, menu: Menu) = host?.onCreateActionMode(mode, menu) ?: false

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = host?.onPrepareActionMode(mode, menu) ?: false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = host?.onActionItemClicked(mode, item) ?: false

    override fun onDestroyActionMode(mode: ActionMode) {
        host?.onDestroyActionMode(mode)
    }
}
