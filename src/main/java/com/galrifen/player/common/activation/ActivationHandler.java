/*
 * Empty type that serves as both config source and config extras.
 */
package com.galrifen.player.common.activation;

import com.galrifen.act.publish.config.ConfigExtras;
import com.galrifen.act.publish.config.ConfigSource;

public class ActivationHandler implements ConfigSource, ConfigExtras {
}
