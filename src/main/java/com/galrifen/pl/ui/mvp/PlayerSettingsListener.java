/*
 * Callbacks for the active core, favourite state, loop mode and a combined update of the settings
 * values.
 */
package com.galrifen.pl.ui.mvp;

public interface PlayerSettingsListener {


    void onCurrentCore(int core_flag);

    void onFavoriteStateChange(boolean favor);

    void onLoopModeChange(int mod);

    void onUpdateSettingInfo(boolean is_floaat, int rate, boolean hwd, boolean exo);
}
