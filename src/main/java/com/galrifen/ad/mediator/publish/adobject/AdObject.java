/*
 * Common view of a loaded ad: the underlying network object, its platform, format, identifiers,
 * network and the request it came from.
 */
package com.galrifen.ad.mediator.publish.adobject;

import com.galrifen.ad.mediator.publish.AdRequest2;

public interface AdObject {

    Object getOriginal();

    String getPlatform();

    String getFormat();

    String getAction();

    String getId();

    String getAdUnitId();

    String getNetworkName();

    AdRequest2 getRequest();

}
