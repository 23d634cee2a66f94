/*
 * Callback that receives install info from a source.
 */
package com.galrifen.ch.publish;

import com.galrifen.ch.logic.info.InstallInfo;

public interface InstallListener {
    void onInstallInfo(InstallInfo info);
}
