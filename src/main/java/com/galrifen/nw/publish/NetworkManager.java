package com.galrifen.nw.publish;

public interface NetworkManager {
    /** The user's bucket 0..99, or -1 before the config is set. */
    int getBucket();
}
