/*
 * Wraps an ActiveDialog's show call in a Runnable so it can be run later.
 */
package com.galrifen.player.ui.dialog.launch;

public final class ActiveDialogShowTask implements Runnable {
    public final ActiveDialog dialog;

    public ActiveDialogShowTask(ActiveDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.show();
    }
}
