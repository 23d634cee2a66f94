/*
 * The same success and move-next decisions as IResultHandler, but for MultiTransResult and
 * IMultiTranslator.
 */
package com.galrifen.tl.translator.iterface.multi;

import com.galrifen.tl.translator.multi.MultiTransResult;

public interface IMultiResultHandler {
    boolean isSuc(MultiTransResult transResult);

    boolean shouldMoveNext(MultiTransResult transResult, IMultiTranslator next);
}
