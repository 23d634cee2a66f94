/*
 * Holds a placement id with its adapter factory and two flags, ready and cached, which callers set
 * and read directly.
 */
package com.galrifen.ad.mediator.publish;

import com.galrifen.ad.mediator.publish.adapter.AdAdapterFactory;

public class AdAdapterHolder {
    public String placementId;
    public AdAdapterFactory adapterFactory;
    public boolean ready;
    public boolean cached;

    public AdAdapterFactory getAdapterFactory() {
        return adapterFactory;
    }

}
