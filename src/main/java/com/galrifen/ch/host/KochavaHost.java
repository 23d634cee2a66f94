/*
 * Install-info source backed by Kochava, built per app id through Factory.
 */
package com.galrifen.ch.host;

import com.galrifen.ch.logic.info.InstallInfoProvider;

public interface KochavaHost extends InstallInfoProvider {

    public interface Factory {
        KochavaHost create(String appId);
    }

}
