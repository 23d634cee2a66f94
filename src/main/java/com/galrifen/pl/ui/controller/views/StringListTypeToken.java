/*
 * Subclass of Gson's TypeToken that captures the generic type List<String>, so Gson can turn JSON
 * into a list of strings.
 */
package com.galrifen.pl.ui.controller.views;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class StringListTypeToken
        extends TypeToken<List<String>> {

    public StringListTypeToken(final PlayerControlView controlView) {
        super();
    }
}
