/*
 * Extends WriteSettingsGuide and sends the flag from setWifiEnabled2 unchanged to the static
 * HotspotFacade.callbackController; other guide methods are inherited.
 */
package com.elvino.setting.guide.controller;

import com.elvino.hotspot.controller.HotspotFacade;

public class WifiGuide extends WriteSettingsGuide {

    public WifiGuide() { }

    @Override
    public void setWifiEnabled2(boolean enabled) {
        HotspotFacade facade = HotspotFacade.INSTANCE;
        boolean isEnabled = HotspotFacade.controller.isRunning();
        HotspotFacade.callbackController.setEnabled(enabled);
    }
}
