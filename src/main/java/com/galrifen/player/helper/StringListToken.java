/*
 * Gson TypeToken subclass that captures List<? extends String> for generic deserialization.
 */
package com.galrifen.player.helper;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListToken extends TypeToken<List<? extends String>> {
}
