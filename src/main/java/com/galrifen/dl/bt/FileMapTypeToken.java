/*
 * Gson type token capturing Map<String, ? extends String> for generic deserialization.
 */
package com.galrifen.dl.bt;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class FileMapTypeToken extends TypeToken<Map<String, ? extends String>> {
}
