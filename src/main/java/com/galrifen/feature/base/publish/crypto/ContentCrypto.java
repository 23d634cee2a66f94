package com.galrifen.feature.base.publish.crypto;

import com.galrifen.feature.base.host.HostModule;

/**
 * Content crypto of the API payloads. The host supplies no key, so content passes unchanged.
 */
public final class ContentCrypto {
	private static final DefaultCryptoHost host = new DefaultCryptoHost();

	public static HostModule getHost() {
		return host;
	}

	public static HostModule getCryptoHost() {
		return host;
	}

	public static String encrypt(String content) {
		return content;
	}

	public static String decrypt(String content) {
		return content;
	}
}
