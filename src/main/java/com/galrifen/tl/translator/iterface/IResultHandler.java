/*
 * Decides whether a TransResult succeeded and whether to try the next translator.
 */
package com.galrifen.tl.translator.iterface;

import com.galrifen.tl.translator.TransResult;

public interface IResultHandler {
    boolean isSuc(TransResult transResult);

    boolean shouldMoveNext(TransResult transResult, ITranslator next);
}
