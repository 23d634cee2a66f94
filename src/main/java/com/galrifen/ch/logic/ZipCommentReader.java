/*
 * Gets install info from the APK's zip comment and caches it under key_v1_intact_info. The
 * constructor restores the cached value, so getInstallInfo can answer before any read. setListener
 * stores the listener and then reads the comment synchronously, on the caller's thread. A
 * non-empty result is persisted, parsed with BacktickReferrerParser and sent to the listener.
 */
package com.galrifen.ch.logic;

import android.text.TextUtils;

import com.galrifen.ch.logic.info.AbstractInstallInfo;
import com.galrifen.ch.logic.info.InstallInfo;
import com.galrifen.ch.logic.info.InstallInfoProvider;
import com.galrifen.ch.logic.parser.BacktickReferrerParser;
import com.galrifen.ch.publish.InstallListener;

public class ZipCommentReader implements InstallInfoProvider {
    public InstallListener listener;
    public AbstractInstallInfo referrer;

    public ZipCommentReader() {
        // Restoring here lets DefaultInstallInfoReader find a referrer even when no listener has
        // been set.
        String cachedInfo = com.didiglobal.booster.instrument.c.getInstallReferrerString("key_v1_intact_info", "");
        if (!TextUtils.isEmpty(cachedInfo)) {
            saveReferrer(cachedInfo);
        }
    }

    public final void readZipComment() {
        String comment = com.didiglobal.booster.instrument.sharedpreferences.io.b.getApkPath();
        // An empty path or an empty comment returns early, and then the listener is not called,
        // even when a cached referrer exists.
        if (TextUtils.isEmpty(comment)) {
            return;
        }
        String intactInfo = com.didiglobal.booster.instrument.sharedpreferences.io.b.readZipComment(comment);
        if (TextUtils.isEmpty(intactInfo)) {
            return;
        }
        // The value is saved before it is parsed, so the next construction restores it.
        com.didiglobal.booster.instrument.c.putInstallReferrerString("key_v1_intact_info", intactInfo);
        com.didiglobal.booster.instrument.c.logInfo("ZipComment", " Save V1 comment = " + intactInfo);
        saveReferrer(intactInfo);
        // The listener fires after every successful read, even when the text equals the current
        // referrer and the object was kept.
        if (this.listener != null && this.referrer != null) {
            this.listener.onInstallInfo(this.referrer);
        }
    }

    /**
     * Empty text is ignored. Text equal to the current referrer, ignoring case, keeps the existing
     * parser object.
     */
    public final void saveReferrer(String str) {
        if (!TextUtils.isEmpty(str)) {
            InstallInfo installInfo = this.referrer;
            if (installInfo == null || !str.equalsIgnoreCase(installInfo.getReferrer())) {
                this.referrer = new BacktickReferrerParser(str);
            }
        }
    }

    @Override
    public InstallInfo getInstallInfo() {
        return this.referrer;
    }

    @Override
    public void setListener(InstallListener installListener) {
        // The read happens inside this call, so setListener returns only after the comment has
        // been processed.
        this.listener = installListener;
        readZipComment();
    }
}
