/*
 * Contract for one translation engine. translate suspends through a Continuation and yields a
 * TransResult, and parseData fills that result from a response. isSupport checks a language pair,
 * and getChannel returns an int identifying the engine.
 */
package com.galrifen.tl.translator.iterface;

import com.galrifen.tl.translator.TransResult;
import com.galrifen.tl.translator.model.TranslateData;

import java.io.UnsupportedEncodingException;

import kotlin.coroutines.Continuation;

public interface ITranslator {
    Companion COMPANION = Companion.$$INSTANCE;

    final class Companion {
        public static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }

    Object translate(TranslateData translateData, Continuation<? super TransResult> continuation) throws UnsupportedEncodingException;

    void parseData(String data, TransResult transResult);

    boolean isSupport(String fromLanguage, String toLanguage);

    int getChannel();

}
