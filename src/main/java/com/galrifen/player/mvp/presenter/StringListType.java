/*
 * Gson type token that keeps the generic List<? extends String> type available at runtime for
 * deserialization.
 */
package com.galrifen.player.mvp.presenter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListType extends TypeToken<List<? extends String>> {
}
