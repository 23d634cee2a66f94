/*
 * Wraps another MigrateSource and forwards finish and the three migration list getters to it
 * unchanged. Its start takes a different path and works through the AudioDataManager singleton, so
 * callers of this wrapper get the wrapped source's data but not its start hook.
 */
package com.galrifen.md.datamanager.impl;

import com.galrifen.md.migrate.MigrateAudioHistory;
import com.galrifen.md.migrate.MigrateAudioPlaylist;
import com.galrifen.md.migrate.MirgrateMp3ConvertInfo;
import com.galrifen.md.migrate.MigrateSource;

import java.util.List;

public final class MigrateDelegate implements MigrateSource {
    /**
     * Set once in the constructor; every forwarded call goes to this source.
     */
    public final MigrateSource delegate;

    public MigrateDelegate(MigrateSource source) {
        this.delegate = source;
    }

    @Override // com.galrifen.md.migrate.MigrateLifecycle
    public void finish() {
        // Forwarded directly, so the wrapped source's cleanup runs even though its start is
        // bypassed.
        this.delegate.finish();
    }

    @Override // com.galrifen.md.migrate.MigrateSource
    public List<MigrateAudioHistory> getAudioMigrations() {
        return this.delegate.getAudioMigrations();
    }

    @Override // com.galrifen.md.migrate.MigrateSource
    public List<MirgrateMp3ConvertInfo> getVideoMigrations() {
        return this.delegate.getVideoMigrations();
    }

    @Override // com.galrifen.md.migrate.MigrateSource
    public List<MigrateAudioPlaylist> getPlaylistMigrations() {
        return this.delegate.getPlaylistMigrations();
    }

    @Override // com.galrifen.md.migrate.MigrateLifecycle
    public void start() {
        // Only reloads audio data; the wrapped source is not started here
        AudioDataManager.INSTANCE.reloadAudio();
    }
}
