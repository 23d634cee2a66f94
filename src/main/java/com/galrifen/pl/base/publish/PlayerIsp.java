package com.galrifen.pl.base.publish;

/** The player service that the audio module registers (PlayerIspImpl); its callers call no member of it. */
public interface PlayerIsp {
}
