/*
 * Builds every install-referrer source that the host config enables and answers queries with the
 * first usable result. The fixed order is zip comment, Walle, cached GP referrer, Kochava, Huawei,
 * then the GP install-referrer service. Sources left null when disabled are skipped by
 * extractReferrer and setListener. setListener hands one listener to each source, which for
 * several sources starts their reading. getInstallInfo only reads what each source currently
 * holds.
 */
package com.galrifen.ch.logic;

import android.text.TextUtils;

import com.galrifen.ch.host.InstallConfig;
import com.galrifen.ch.host.KochavaHost;
import com.galrifen.ch.host.WalleHost;
import com.galrifen.ch.logic.info.InstallInfo;
import com.galrifen.ch.logic.info.InstallInfoProvider;
import com.galrifen.ch.logic.info.InstallInfoTag;
import com.galrifen.ch.publish.InstallListener;

import io.github.prototypez.appjoint.AppJoint;

public class DefaultInstallInfoReader implements InstallInfoTag, InstallInfoProvider {
    public InstallConfig hostConfig;
    public InstallInfoProvider walleReader;
    public GpCacheReader gpReferrerReader;
    public InstallInfoProvider kochavaReader;
    public InstallInfoProvider gpInstallReader;
    public InstallInfoProvider huaweiInstallReader;
    public InstallInfoProvider zipCommentReader;

    public DefaultInstallInfoReader() {
        // Without a config the constructor throws at the end, so every reader below may assume
        // hostConfig is non-null.
        this.hostConfig = com.didiglobal.booster.instrument.c.r0(InstallConfig.class);
        if (this.hostConfig != null) {
            if (this.hostConfig.isZipCommentEnabled()) {
                this.zipCommentReader = new ZipCommentReader();
            }
            if (this.hostConfig.isWalleEnabled()) {
                this.walleReader = AppJoint.service(WalleHost.class);
            }
            if (this.hostConfig.isGpReferrerEnabled()) {
                com.didiglobal.booster.instrument.c.logInfo("DefaultInstallInfoReader", "enableGpReferrer is true");
                this.gpReferrerReader = new GpCacheReader();
            }
            // Kochava has no boolean switch: it is enabled by a non-empty app id, and that same id
            // is passed to the factory.
            if (!TextUtils.isEmpty(this.hostConfig.getKochavaAppId())) {
                com.didiglobal.booster.instrument.c.logInfo("DefaultInstallInfoReader", "enableKochava is true");
                this.kochavaReader = AppJoint.service(KochavaHost.Factory.class).create(this.hostConfig.getKochavaAppId());
            }
            if (this.hostConfig.isGpInstallReferrerEnabled()) {
                this.gpInstallReader = new GpInstallReferrer();
            }
            // The two return paths end the constructor the same way; Huawei is simply the last
            // source checked.
            if (this.hostConfig.isHuaweiReferrerEnabled()) {
                com.didiglobal.booster.instrument.c.logInfo("DefaultInstallInfoReader", "enableHuaweiReferrer is true");
                this.huaweiInstallReader = new HuaweiInstallReferrer();
                return;
            }
            return;
        }
        throw new IllegalArgumentException("Can not be init ISPInstallConfig");
    }

    /**
     * Returns null for a null provider, a null InstallInfo, an empty referrer, or a referrer
     * exactly equal to "UNKNOWN". The "UNKNOWN" check is case-sensitive. Everything else is passed
     * through unchanged.
     */
    public final InstallInfo extractReferrer(InstallInfoProvider installInfoProvider) {
        if (installInfoProvider != null) {
            InstallInfo installInfo = installInfoProvider.getInstallInfo();
            if (installInfo != null && !TextUtils.isEmpty(installInfo.getReferrer()) && !"UNKNOWN".equals(installInfo.getReferrer())) {
                return installInfo;
            }
        }
        return null;
    }

    // Sources are tried in priority order; Kochava only replaces a GP referrer whose channel is "(not set)".
    @Override
    public InstallInfo getInstallInfo() {
        // Zip comment and Walle results win outright, before any store-based source is asked.
        InstallInfo extractReferrer = extractReferrer(this.zipCommentReader);
        if (extractReferrer != null) {
            return extractReferrer;
        }
        InstallInfo extractReferrer2 = extractReferrer(this.walleReader);
        if (extractReferrer2 != null) {
            return extractReferrer2;
        }
        InstallInfo extractReferrer3 = extractReferrer(this.gpReferrerReader);
        if (extractReferrer3 != null) {
            // Example: the GP cache has channel "(not set)" and Kochava has channel "fb", so
            // Kochava's result is returned; if Kochava's channel were empty, the GP cache result
            // would be returned instead.
            if ("(not set)".equals(extractReferrer3.getChannel())) {
                InstallInfo extractReferrer4 = extractReferrer(this.kochavaReader);
                if (extractReferrer4 == null || TextUtils.isEmpty(extractReferrer4.getChannel())) {
                    return extractReferrer3;
                }
                return extractReferrer4;
            }
            return extractReferrer3;
        }
        // When there is no GP cache result, Kochava counts only with a non-empty channel;
        // otherwise the search moves on to Huawei.
        InstallInfo extractReferrer5 = extractReferrer(this.kochavaReader);
        if (extractReferrer5 != null && !TextUtils.isEmpty(extractReferrer5.getChannel())) {
            return extractReferrer5;
        }
        InstallInfo extractReferrer6 = extractReferrer(this.huaweiInstallReader);
        if (extractReferrer6 != null) {
            return extractReferrer6;
        }
        // This is the last fallback, so the method returns null when no source has a usable
        // referrer.
        return extractReferrer(this.gpInstallReader);
    }

    /**
     * Calling this again hands the listener to every source again, which also repeats each
     * source's onStart or file read.
     */
    @Override
    public void setListener(InstallListener installListener) {
        com.didiglobal.booster.instrument.c.logInfo("DefaultInstallInfo", "start: dispatcher: " + installListener + ", zipComment: " + this.zipCommentReader + ", walle: " + this.walleReader + ", gpReferrer: " + this.gpReferrerReader + ", kochava: " + this.kochavaReader + ", huaweiInstallReferrer: " + this.huaweiInstallReader + ", gpInstallReferrer: " + this.gpInstallReader);
        InstallInfoProvider installInfoProvider = this.zipCommentReader;
        if (installInfoProvider != null) {
            installInfoProvider.setListener(installListener);
        }
        InstallInfoProvider installInfoProvider2 = this.walleReader;
        if (installInfoProvider2 != null) {
            installInfoProvider2.setListener(installListener);
        }
        GpCacheReader gpCacheReader = this.gpReferrerReader;
        if (gpCacheReader != null) {
            gpCacheReader.setListener(installListener);
        }
        InstallInfoProvider installInfoProvider3 = this.kochavaReader;
        if (installInfoProvider3 != null) {
            installInfoProvider3.setListener(installListener);
        }
        InstallInfoProvider installInfoProvider4 = this.huaweiInstallReader;
        if (installInfoProvider4 != null) {
            installInfoProvider4.setListener(installListener);
        }
        InstallInfoProvider installInfoProvider5 = this.gpInstallReader;
        if (installInfoProvider5 != null) {
            installInfoProvider5.setListener(installListener);
        }
    }
}
