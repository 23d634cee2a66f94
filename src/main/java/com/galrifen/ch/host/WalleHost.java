/*
 * Marker type for the host's Walle install-info source, looked up as a service.
 */
package com.galrifen.ch.host;

import com.galrifen.ch.logic.info.InstallInfoProvider;

public interface WalleHost extends InstallInfoProvider {

}
