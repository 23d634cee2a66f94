/*
 * Captures the generic type List<? extends String> as a Gson TypeToken for runtime use.
 */
package com.galrifen.dl.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListTypeToken extends TypeToken<List<? extends String>> {
}
