package com.galrifen.feature.base.publish.crypto;

import com.galrifen.feature.base.host.HostModule;

/**
 * The host setting: system properties "api.host" and "api.host.fallback" (base urls) point every API request there.
 * It supplies no content key.
 */
public class DefaultCryptoHost implements HostModule {
	@Override
	public String getHost() {
		return System.getProperty("api.host");
	}

	@Override
	public String getFallbackHost() {
		return System.getProperty("api.host.fallback");
	}
}
