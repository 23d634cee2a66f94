/*
 * Lazily creates one shared instance; because getInstance is synchronized, concurrent first calls
 * through it create only one.
 */
package com.galrifen.player.manager;

public class PlayerManager {
    public static PlayerManager instance;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }
}
