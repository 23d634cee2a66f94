package com.galrifen.recg.publish;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The config of one section/function pair: typed reads by key, each with the caller's default.
 */
public interface ConfigFunction {
    Map<String, ValueReader> getAll();

    <T> T getObject(String key, Class<T> cls, T def);

    <T> T getObjectOfType(String key, Type type, T def);

    double getDouble(String key, double def);

    boolean getBoolean(String key, boolean def);

    int getInt(String key, int def);

    long getLong(String key, long def);

    String getString(String key, String def);
}
