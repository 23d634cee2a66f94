/*
 * Marker interface with no methods; setting one on RequestSigner turns on HttpManager's custom SSL
 * setup.
 */
package com.galrifen.network.okhttp;

public interface Listener {
}
