package com.galrifen.feature.base.host;

/**
 * Declares no members and serves as the type returned by HostEnvironment.getModule.
 */
public interface HostModule {
}
