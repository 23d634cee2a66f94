/*
 * Entry point for install info that delegates both calls to one DefaultInstallInfoReader created
 * with this instance. Building this class therefore throws if the host config is missing.
 */
package com.galrifen.ch.logic;

import com.galrifen.ch.logic.info.InstallInfo;
import com.galrifen.ch.logic.info.InstallInfoTag;
import com.galrifen.ch.publish.InstallInfoSource;
import com.galrifen.ch.publish.InstallListener;

public class InstallInfoServiceImpl implements InstallInfoSource, InstallInfoTag {

    public DefaultInstallInfoReader reader = new DefaultInstallInfoReader();

    @Override
    public void setListener(InstallListener installListener) {
        reader.setListener(installListener);
    }

    @Override
    public InstallInfo getInstallInfo() {
        return reader.getInstallInfo();
    }
}
