/*
 * Supplies a list of translators, as DefaultTranslatorChainFactory does.
 */
package com.galrifen.tl.translator.iterface;

import java.util.List;

public interface ITranslatorChainFactory {
    List<ITranslator> createTranslatorChain();
}
