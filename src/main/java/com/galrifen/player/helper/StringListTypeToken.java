/*
 * Captures the same List<? extends String> type for Gson as StringListToken.
 */
package com.galrifen.player.helper;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListTypeToken extends TypeToken<List<? extends String>> {
}
