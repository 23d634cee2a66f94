/*
 * An empty final implementation of PlayerIsp that declares no members of its own.
 */
package com.galrifen.au.player.ispImp;

import com.galrifen.pl.base.publish.PlayerIsp;

public final class PlayerIspImpl implements PlayerIsp {
}
