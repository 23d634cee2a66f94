/*
 * Plain settings handed to AdAdapter.load: adapter name, app id, placement id, extras and ad
 * markup.
 */
package com.galrifen.ad.mediator.publish.adapter;

import com.galrifen.ad.mediator.publish.AdExtras;

public class AdAdapterConfig {
    public String adapterName;
    public String appId;
    public String placementId;
    public AdExtras extras;
    public String adMarkup;
}
