package com.galrifen.feature.base.host;

/**
 * The API host a module's requests go to, with its fallback; null keeps the host a request names.
 */
public interface HostModule {
	/** Base url (scheme, host and port) that replaces each request's own, e.g. "http://127.0.0.1:8080". */
	String getHost();

	/** Base url that a request is sent to again when the first try fails; null for none. */
	String getFallbackHost();
}
