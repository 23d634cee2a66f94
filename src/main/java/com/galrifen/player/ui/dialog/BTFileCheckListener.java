/*
 * Passes a checkbox change in the torrent file dialog to the dialog's view model by row position
 * only. The checked flag is not passed, so the view model works out the new selection.
 */
package com.galrifen.player.ui.dialog;

import android.widget.CompoundButton;

public final class BTFileCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final BTFileDialog handler;
    public final int position;

    public BTFileCheckListener(BTFileDialog handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this.handler.getVm().onlyUpdateSelect(this.position);
    }
}
