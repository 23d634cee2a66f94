// Stand-in for the proprietary native media engine (com.euler.engine, JNI library not served): every call fails as unavailable.
package com.euler.engine;

import com.galrifen.library.encrypt.EncryptIndex;

public final class EngineTool {

    public static void pauseJni(byte[] buffer, EncryptIndex index) {
        throw new UnsupportedOperationException("native engine unavailable");
    }

    public static void playJni(EncryptIndex index, byte[] buffer) {
        throw new UnsupportedOperationException("native engine unavailable");
    }

    public static void videoDataJni(byte[] data, int offset, int length, byte type, byte key) {
        throw new UnsupportedOperationException("native engine unavailable");
    }
}
