/*
 * Dialog callback whose confirm and cancel both do nothing, for dialogs needing no reaction.
 */
package com.galrifen.player.utils;

import com.galrifen.player.ui.dialog.NormalTipDialog;

public final class NoOpDialogListener implements NormalTipDialog.NormalClickCallback {
    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }
}
