/*
 * Handles the result of a check for an already downloaded update. When the install status shows
 * the download is complete, it logs and asks the BaseUpdater to prompt for completing the update.
 * Any other status is ignored, and no callback is made.
 */
package com.galrifen.up;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.tasks.OnSuccessListener;

public final class DownloadedUpdateSuccessListener<ResultT> implements OnSuccessListener {
    public final BaseUpdater updater;

    public DownloadedUpdateSuccessListener(BaseUpdater baseUpdater) {
        this.updater = baseUpdater;
    }

    @Override
    public final void onSuccess(Object o) {
        AppUpdateInfo result = (AppUpdateInfo) o;
        // 11: InstallStatus.DOWNLOADED
        if (result.installStatus() == 11) {
            com.didiglobal.booster.instrument.c.logDebug("BaseUpdater", "checkDownloaded found downloaded update, result -->> " + result);
            this.updater.promptCompleteUpdate();
        }
    }
}
