/*
 * Install info: channel, sub-channel and raw referrer, plus the inherited install code.
 */
package com.galrifen.ch.logic.info;

public interface InstallInfo extends InstallCodeProvider {
    String getChannel();

    String getSubChannel();

    String getReferrer();
}
