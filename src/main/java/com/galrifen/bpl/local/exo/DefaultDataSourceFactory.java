/*
 * Builds a DefaultDataSource on each call, from the stored application context and a new source
 * taken from the upstream factory.
 */
package com.galrifen.bpl.local.exo;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

/**
 * Each source wraps a fresh upstream source. transferListener is kept but handed to no source.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    public final DataSource.Factory upstreamFactory;
    public final Context context;
    public ExoMarker transferListener;

    public DefaultDataSourceFactory(Context context, DataSource.Factory upstreamFactory) {
        // The application context is stored rather than the passed one, so the factory does not
        // keep an activity-scoped context alive.
        this.context = context.getApplicationContext();
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource createDataSource() {
        // Each call pulls a new upstream source, so sources made by this factory share no upstream
        // instance.
        DefaultDataSource dataSource = new DefaultDataSource(this.context, upstreamFactory.createDataSource());

        return dataSource;
    }
}
