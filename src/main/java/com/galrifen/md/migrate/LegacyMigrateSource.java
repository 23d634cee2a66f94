/*
 * Migration source with start and finish hooks that supplies video collection and video history
 * records.
 */
package com.galrifen.md.migrate;

import java.util.List;

public interface LegacyMigrateSource extends MigrateLifecycle {
    List<MigrateVideoCollection> getBackupMigrations();

    List<MigrateVideoHistory> getFileMigrations();
}
