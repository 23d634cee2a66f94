/*
 * Serves the GP referrer cached under key_gp_referrer_info, tagged with install code 60002. It
 * loads the cache when constructed and queries no service itself.
 */
package com.galrifen.ch.logic;

import android.text.TextUtils;

import com.galrifen.ch.logic.info.InstallInfoTag;

public class GpCacheReader extends BaseInstallReader implements InstallInfoTag {
    public boolean dispatched;
    public boolean pending;

    @Override
    public int getInstallCode() {
        return 60002;
    }

    @Override
    public void loadCache() {
        String cachedReferrer = com.didiglobal.booster.instrument.c.getInstallReferrerString("key_gp_referrer_info", "");
        if (!TextUtils.isEmpty(cachedReferrer)) {
            saveReferrer(cachedReferrer);
        }
    }

    @Override
    public void onStart() {
        this.dispatched = true;
        // dispatched is set before the check either way. The listener is called only when a
        // listener, a cached referrer and pending are all present.
        if (this.listener != null && this.referrer != null && this.pending) {
            this.listener.onInstallInfo(this.referrer);
        }
    }
}
