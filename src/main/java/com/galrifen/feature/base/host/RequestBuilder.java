/*
 * Builds a request from fields put one at a time or in bulk.
 */
package com.galrifen.feature.base.host;

import java.util.Map;

public interface RequestBuilder {

	void build();

	RequestBuilder put(String key, String val);

	RequestBuilder putAll(Map<String, String> fieldsMap);

	void setMode(int mode);

	/**
	 * report, send, submit and fire each only call build. reportSampled only sets the mode and
	 * does not build.
	 */
	default void report() { build(); }

	default void send() { build(); }

	default void submit() { build(); }

	default void fire() { build(); }

	default void reportSampled(int mode) { setMode(mode); }
}
