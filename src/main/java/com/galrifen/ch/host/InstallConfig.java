/*
 * Host-supplied settings that choose which install-referrer sources DefaultInstallInfoReader
 * builds, plus the context and Kochava app id those sources need.
 */
package com.galrifen.ch.host;

import android.content.Context;

import com.galrifen.ch.publish.ParamLookupProvider;

public interface InstallConfig {
    Context getContext();

    String getKochavaAppId();

    ParamLookupProvider getPublisher();

    boolean isGpInstallReferrerEnabled();

    boolean isGpReferrerEnabled();

    boolean isHuaweiReferrerEnabled();

    boolean isWalleEnabled();

    boolean isZipCommentEnabled();
}
