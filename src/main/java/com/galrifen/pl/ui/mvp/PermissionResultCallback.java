/*
 * Permission callback that keeps a flag and a label from construction and passes them on to the
 * presenter's float switch once permission is granted.
 */
package com.galrifen.pl.ui.mvp;

import com.galrifen.pl.ui.floatwindow.permission.PermissionCallback;

public final class PermissionResultCallback implements PermissionCallback {
    public final PlayerPresenter presenter;

    public final boolean enabled;

    public final String label;


    @Override
    public final void onPermissionCallback(final boolean result) {
        PlayerPresenter p = presenter;
        boolean isEnabled = enabled;
        String s = label;
        // A false result does nothing, so the player stays as it is and no float switch happens.
        if(result) p.switchToFloat(isEnabled, s);
    }


    public PermissionResultCallback(PlayerPresenter p, boolean b, String label) {
        presenter = p;
        enabled = b;
        this.label = label;
    }
}
