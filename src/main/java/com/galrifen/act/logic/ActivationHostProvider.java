/*
 * Answers install-configuration queries for the install-info side from the PublishConfig held by
 * the ActivationManager instance. Each flag getter reads one boolean from that config, and
 * getKochavaAppId reads its keyPrefix. When no config has been set yet, every flag getter returns
 * false and getKochavaAppId returns an empty string rather than null.
 */
package com.galrifen.act.logic;

import android.content.Context;

import com.didiglobal.booster.instrument.c;
import com.galrifen.act.publish.config.PublishConfig;
import com.galrifen.ch.host.InstallConfig;
import com.galrifen.ch.publish.ParamLookupProvider;

public class ActivationHostProvider implements InstallConfig {

    public ActivationHostProvider() {
    }

    @Override
    public Context getContext() {
        return c.getAppContext();
    }

    @Override
    public boolean isGpReferrerEnabled() {
        PublishConfig config = getConfig();
        return config != null && config.cacheEnabled;
    }

    @Override
    public boolean isGpInstallReferrerEnabled() {
        PublishConfig config = getConfig();
        return config != null && config.debugEnabled;
    }

    @Override
    public boolean isHuaweiReferrerEnabled() {
        PublishConfig config = getConfig();
        return false;
    }

    @Override
    public boolean isWalleEnabled() {
        PublishConfig config = getConfig();
        return config != null && config.retryEnabled;
    }

    @Override
    public boolean isZipCommentEnabled() {
        PublishConfig config = getConfig();
        return config != null && config.secure;
    }

    @Override
    public String getKochavaAppId() {
        PublishConfig config = getConfig();
        // The app id comes from the config's keyPrefix field, so changing keyPrefix changes the
        // value reported here.
        return config != null ? config.keyPrefix : "";
    }

    @Override
    public ParamLookupProvider getPublisher() {
        getConfig();
        return null;
    }

    /**
     * The config field is read on every call instead of being cached, so answers follow the latest
     * value stored by onConfigured.
     */
    public final PublishConfig getConfig() {
        return ActivationManager.getInstance().config;
    }
}
