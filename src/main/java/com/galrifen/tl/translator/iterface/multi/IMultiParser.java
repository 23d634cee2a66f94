/*
 * Fills a MultiTransResult from a raw response string, like IDataParser.
 */
package com.galrifen.tl.translator.iterface.multi;

import com.galrifen.tl.translator.multi.MultiTransResult;

public interface IMultiParser {
    void parse(String resultString, MultiTransResult transResult);
}
