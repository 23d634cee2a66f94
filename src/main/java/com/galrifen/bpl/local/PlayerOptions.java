/*
 * Carries player configuration: callers fill the public fields of PlayerOptionsBuilder, and
 * PlayerOptionsImpl copies them into its own fields when it is constructed.
 */
package com.galrifen.bpl.local;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.galrifen.bpl.PlayerMarker;
import com.galrifen.library.encrypt.EncryptIndex;

/**
 * Configuration class for player options
 */
public class PlayerOptions {

    public PlayerOptions() {}

    /**
     * Implementation of PlayerOptions
     */
    public static class PlayerOptionsImpl extends PlayerOptions {
        public Context context;
        public boolean looping;
        /**
         * Not copied from the builder, so it stays 0 until it is assigned directly.
         */
        public int playerType;
        public boolean muted;
        public Handler handler;
        public Uri[] uris;
        public PlayerMarker listener;
        public String path;
        public EncryptIndex encryptIndex;

        public PlayerOptionsImpl(PlayerOptionsBuilder builder) {
            // Copies are by reference, so the uris array, handler and listener are shared with the
            // builder.
            this.context = builder.context;
            // looping is taken from builder.autoPlay, since the builder has no looping field.
            this.looping = builder.autoPlay;
            this.handler = builder.handler;
            this.uris = builder.uris;
            this.encryptIndex = builder.encryptIndex;
            this.path = builder.path;
            this.muted = builder.muted;
            this.listener = builder.listener;
        }
    }

    /**
     * Builder class for PlayerOptions
     */
    public static final class PlayerOptionsBuilder {
        public Context context;
        public Handler handler;
        public boolean autoPlay;
        public PlayerMarker listener;
        public boolean prepared;
        public String path;
        public EncryptIndex encryptIndex;
        public Uri[] uris;
        public boolean muted;
    }
}
