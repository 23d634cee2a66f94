package com.galrifen.feature.base.publish.crypto;

/**
 * Crypto of locally stored files, with the same (absent) key as ContentCrypto.
 */
public final class CryptoHelper {
	public static String encrypt(String content) {
		return ContentCrypto.encrypt(content);
	}

	public static String decrypt(String content) {
		return ContentCrypto.decrypt(content);
	}
}
