/*
 * Migration source with lifecycle hooks that supplies audio history, audio playlist and
 * convert-info records; the convert-info list comes from getVideoMigrations.
 */
package com.galrifen.md.migrate;

import java.util.List;

public interface MigrateSource extends MigrateLifecycle {
    List<MigrateAudioHistory> getAudioMigrations();

    List<MigrateAudioPlaylist> getPlaylistMigrations();

    List<MirgrateMp3ConvertInfo> getVideoMigrations();
}
