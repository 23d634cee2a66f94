/*
 * Start and finish hooks extended by both migration source interfaces.
 */
package com.galrifen.md.migrate;

public interface MigrateLifecycle {
    void finish();

    void start();
}
