/*
 * Creates an adapter for a given ad spot and adapter name.
 */
package com.galrifen.ad.mediator.publish.adapter;

public interface AdAdapterFactory {

    AdAdapter createAdapter(String adspotName, String adapterName);
}
