/*
 * Factory entry point that builds a single VungleAdapter at construction and then hands out Vungle
 * ad adapters through it on request.
 */
package com.galrifen.ad.vungle.adapter.publish;

import android.content.Context;

import com.galrifen.ad.mediator.publish.adapter.AdAdapter;
import com.galrifen.ad.mediator.publish.adapter.AdAdapterFactory;
import com.galrifen.ad.vungle.adapter.VungleAdapter;

public class VunglePublishAdapter implements AdAdapterFactory {
    
    public VungleAdapter adapter;

    public VunglePublishAdapter(Context context, String appKey, Boolean logEnable) {
        // Any exception from the VungleAdapter constructor is swallowed. adapter then stays null,
        // and createAdapter returns null on every call.
        try {
            adapter = new VungleAdapter(context, appKey, logEnable);
        } catch (Exception e) {
            // ignore
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////
    // AdAdapterFactory
    ////////////////////////////////////////////////////////////////////////////////////

    @Override
    public AdAdapter createAdapter(String placementId, String adUnitId) {
        // Only the key "vungle" is served, and any other placementId gets null. Calling equals on
        // the literal means a null placementId cannot throw.
        if ("vungle".equals(placementId) && adapter != null) {
            return adapter.createAdapter(adUnitId);
        }
        return null;
    }
}
