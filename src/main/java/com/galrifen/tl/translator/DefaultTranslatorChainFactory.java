/*
 * Builds the list of translation engines: first a Google translator built from the URL given by
 * GoogleTkComputerKt, then a Bing translator. Each engine is paired with its own parser, and a new
 * list is built on every call.
 */
package com.galrifen.tl.translator;

import com.galrifen.tl.translator.iterface.ITranslator;
import com.galrifen.tl.translator.iterface.ITranslatorChainFactory;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DefaultTranslatorChainFactory implements ITranslatorChainFactory {
    @Override
    public List<ITranslator> createTranslatorChain() {
        return CollectionsKt.listOf(new ITranslator[]{getGoogleEngine(), new BingTranslator(new BingParser())});
    }

    private final ITranslator getGoogleEngine() {
        String googleUrl = GoogleTkComputerKt.getGoogleUrl();
        return new GoogleTranslator(googleUrl, new GoogleParser());
    }
}
