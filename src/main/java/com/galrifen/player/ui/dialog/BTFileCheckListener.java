package com.galrifen.player.ui.dialog;

import android.widget.CompoundButton;

public final class BTFileCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final BTFileDialog$BTFileItemHandler handler;
    public final int position;

    public BTFileCheckListener(BTFileDialog$BTFileItemHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    /**
     * Ignores isChecked and passes only the stored position to onlyUpdateSelect.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        BTFileDialog.access$getVm$p(this.handler.this$0).onlyUpdateSelect(this.position);
    }
}
