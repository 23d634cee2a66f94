/*
 * Callback receiving an action name and how many times it happened.
 */
package com.galrifen.localstat;

public interface ActionListener {
    void onAction(String action, long happenedCount);
}
