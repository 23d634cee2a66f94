/*
 * Source of install info that also accepts a listener for later results.
 */
package com.galrifen.ch.logic.info;

import com.galrifen.ch.publish.InstallListener;

public interface InstallInfoProvider {
    void setListener(InstallListener listener);

    InstallInfo getInstallInfo();
}
