/*
 * A tip-dialog click callback whose cancel and confirm handlers do nothing.
 */
package com.galrifen.player.ui.dialog;

public final class EmptyTipDialogListener implements NormalTipDialog.NormalClickCallback {
    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
    }
}
