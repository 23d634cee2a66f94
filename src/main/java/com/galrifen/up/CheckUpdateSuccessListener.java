/*
 * Handles a successful Play Core update check. When an update is available or already downloaded,
 * it stores the AppUpdateInfo on the shared BaseUpdater and passes true to the callback. Otherwise
 * it leaves the stored info unchanged and passes false.
 */
package com.galrifen.up;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

public final class CheckUpdateSuccessListener<ResultT> implements OnSuccessListener {
    public final BaseUpdater updater;
    public final Function1 callback;

    public CheckUpdateSuccessListener(BaseUpdater baseUpdater, Function1 callback) {
        this.updater = baseUpdater;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object o) {
        int i;
        AppUpdateInfo result = (AppUpdateInfo) o;
        AppUpdateInfo appUpdateInfo2 = result;
        // 2: UpdateAvailability.UPDATE_AVAILABLE, 11: InstallStatus.DOWNLOADED
        if (appUpdateInfo2.updateAvailability() == 2) {
            com.didiglobal.booster.instrument.c.logDebug("BaseUpdater", "update availability");
            this.updater.appUpdateInfo = result;
            i = 1;
        } else if (appUpdateInfo2.installStatus() == 11) {
            com.didiglobal.booster.instrument.c.logDebug("BaseUpdater", "update downloaded");
            this.updater.appUpdateInfo = result;
            i = 1;
        } else {
            i = 0;
        }
        // The callback runs before the result is logged, and it gets true exactly when
        // appUpdateInfo was just replaced.
        this.callback.invoke(Boolean.valueOf(i != 0));
        com.didiglobal.booster.instrument.c.logDebug("BaseUpdater", "check for update result -->> " + result);
    }
}
