/*
 * Marker interface with no methods; PublishRequest holds one as its callback.
 */
package com.galrifen.nw.publish.config;

public interface RequestCallback {
}
