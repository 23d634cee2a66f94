/*
 * Factory that builds a KochavaInstallInfo for the given app GUID.
 */
package com.galrifen.ch2.logic;

import com.galrifen.ch.host.KochavaHost;

public class KochavaInstallInfoFactory implements KochavaHost.Factory {
    @Override
    public KochavaHost create(String appGuid) {
        return new KochavaInstallInfo(appGuid);
    }
}
