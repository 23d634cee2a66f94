/*
 * Reads one value as a typed object, a String or a primitive, as the caller chooses.
 */
package com.galrifen.recg.publish;

import java.lang.reflect.Type;

public interface ValueReader {
    <T> T readAs(Class<T> cls);

    <T> T readObject(Type type);

    String readString();

    int readInt();

    long readLong();

    double readDouble();

    boolean readBoolean();
}
