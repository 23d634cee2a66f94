/*
 * Dialog dismiss listener that, on every dismiss, passes null to setCastControllerDialog on the
 * CastPlayHelper given to its constructor.
 */
package com.galrifen.pl.ui.publish;

import android.content.DialogInterface;

public final class PublishDismissListener implements DialogInterface.OnDismissListener {
    public final CastPlayHelper roomManager;

    public PublishDismissListener(CastPlayHelper roomManager) {
        this.roomManager = roomManager;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.roomManager.setCastControllerDialog(null);
    }
}
