/*
 * Starts a TorroNo native load. It creates a c from the config's adapter name, passing a null name
 * when the config is null, and stores a NativeLoadListener in its g field. It then calls a(), so
 * the listener is in place first.
 */
package com.galrifen.ad.torrono.adapter.adnative;

import android.content.Context;

import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterConfig;

public final class FlatNativeAdapter implements AdAdapter {

    @Override
    public void load(Context context, AdAdapterConfig adapterConfig, AdAdapterListener listener) {
        com.torrono.sdk.builder.c adBuilder = new com.torrono.sdk.builder.c(context, adapterConfig != null ? adapterConfig.adapterName : null);
        adBuilder.g = new NativeLoadListener(listener, adBuilder, adapterConfig);
        adBuilder.a();
    }
}
