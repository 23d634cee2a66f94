/*
 * Contract for checking whether an ad spot id is supported and creating its loader.
 */
package com.galrifen.ad.mediator.publish;

import android.content.Context;

public interface AdLoaderProvider {

    boolean isSupported(String adspotId);

    MediationAdLoader createLoader(Context ctx, String adspotId);

    void setListener(AdAdapterHolder holder);

}
