/*
 * Supplies the host environment from the application object and provides no host module.
 */
package com.galrifen.player.common;

import android.content.Context;

import com.galrifen.feature.base.host.HostEnvironment;
import com.galrifen.feature.base.host.HostModule;

public class AppHostProvider implements HostEnvironment {

    @Override
    public Context getContext() {
        // Uses the application-wide context, so it is not tied to the lifetime of any activity.
        return QuantumApplication.getApplication();
    }

    @Override
    public HostModule getModule() {
        // Returns null, so callers must handle an absent module.
        return null;
    }
}
