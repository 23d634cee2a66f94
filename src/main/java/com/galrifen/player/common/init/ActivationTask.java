/*
 * Builds the device activation publish config and hands it to a PublishListener. run does nothing,
 * so activate must be called directly. It first checks the API host, then fills every config
 * field, and finally notifies the listener once with the finished config.
 */
package com.galrifen.player.common.init;

import android.text.TextUtils;

import com.galrifen.act.publish.PublishListener;
import com.galrifen.act.publish.config.PublishConfig;
import com.galrifen.player.common.activation.ActivationHandler;
import com.galrifen.player.common.alpha.BaseTask;

public class ActivationTask extends BaseTask {

    public ActivationTask() {
        // Passes false as the second flag, where NetworkTask and ReportTask pass true.
        super("ActivationTask", false);
    }

    @Override
    public void run() {
    }

    /**
     * Throws IllegalArgumentException before the listener is called if the API host is empty, so
     * no partly filled config is published.
     */
    public void activate() {
        final PublishListener publishListener = com.didiglobal.booster.instrument.c.r0(PublishListener.class);
        final ActivationHandler handler = new ActivationHandler();
        boolean autoRetry = com.didiglobal.booster.instrument.c.F0();
        final String apiHost = com.didiglobal.booster.instrument.c.V();
        PublishConfig config = new PublishConfig(null);
        // The three paths are non-empty literals, so only an empty or null apiHost can trigger the
        // throw.
        if (TextUtils.isEmpty(apiHost)
                || TextUtils.isEmpty("/api/dev/device/get_did2")
                || TextUtils.isEmpty("/api/dev/device/install2")
                || TextUtils.isEmpty("/api/dev/device/signin2")) {
            throw new IllegalArgumentException("host/path can not be empty! "
                    + "apiHost: " + apiHost
                    + ", getDidPath: " + "/api/dev/device/get_did2"
                    + ", installPath: " + "/api/dev/device/install2"
                    + ", signinPath: " + "/api/dev/device/signin2"
            );
        }

        config.autoRetry = autoRetry;
        config.baseUrl = apiHost;
        config.didUrl = "/api/dev/device/get_did2";
        config.secondaryDidUrl = "/api/dev/device/install2";
        config.signinUrl = "/api/dev/device/signin2";
        config.debugEnabled = true;
        config.cacheEnabled = true;
        config.keyPrefix = "YOUR_APP_KEY";
        config.retryEnabled = true;
        config.secure = false;
        // One handler object serves as both source and extras, since ActivationHandler implements
        // both interfaces.
        config.source = handler;
        config.extras = handler;
        config.reportEnabled = true;

        // Called last, so the listener sees every field already set.
        publishListener.onConfigured(config);
    }

}
