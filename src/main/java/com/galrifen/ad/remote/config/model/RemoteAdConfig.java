/*
 * Mutable holder that pairs a MediationAdLoader with a start time, an end time and an enabled
 * flag.
 */
package com.galrifen.ad.remote.config.model;

import com.galrifen.ad.mediator.publish.MediationAdLoader;

public final class RemoteAdConfig {

    public long startTime;
    public long endTime;
    public boolean enabled;

    public MediationAdLoader config;
}
