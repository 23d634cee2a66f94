/*
 * Captures the generic type of a string-to-string map as a Gson TypeToken, so the type survives
 * erasure.
 */
package com.galrifen.dl.db;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class StringMapTypeToken extends TypeToken<Map<String, ? extends String>> {
}
