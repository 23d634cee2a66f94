package com.galrifen.player.ui.dialog.launch;

/**
 * Runnable that triggers the owning ActiveDialog's show when run.
 */
public final class ActiveDialogShowTask implements Runnable {
    public final ActiveDialog$ActiveDialogHandler handler;

    public ActiveDialogShowTask(ActiveDialog$ActiveDialogHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        ActiveDialog.access$show$s1149493262(this.handler.this$0);
    }
}
