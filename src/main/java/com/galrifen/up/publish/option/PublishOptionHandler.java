/*
 * Binds an UpdateInfo to an arbitrary object, and takes a checker that tells, for each
 * FragmentActivity, whether a dialog or an install is needed.
 */
package com.galrifen.up.publish.option;

import androidx.fragment.app.FragmentActivity;

import com.galrifen.up.bean.UpdateInfo;

public interface PublishOptionHandler {

    public interface PublishDialogChecker {
        boolean isDialogNeeded(FragmentActivity fragmentActivity);

        boolean isInstallNeeded(FragmentActivity fragmentActivity);
    }

    void bindOption(Object obj, UpdateInfo updateInfo);

    void setOption(PublishDialogChecker dialogChecker);
}
