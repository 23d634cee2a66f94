// Stand-in for the proprietary native image engine (com.euler.engine, JNI library not served): init reports failure.
package com.euler.engine;

public class TinyImage {

    public abstract static class InitCallback {
        public abstract boolean onInitResult(boolean ok, String msg, String exception);
    }

    public void init(byte[] data, InitCallback callback) {
        callback.onInitResult(false, "native engine unavailable", null);
    }
}
