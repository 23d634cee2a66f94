/*
 * Public alias of InstallInfoProvider with no members of its own.
 */
package com.galrifen.ch.publish;

import com.galrifen.ch.logic.info.InstallInfoProvider;

public interface InstallInfoSource extends InstallInfoProvider {
}
