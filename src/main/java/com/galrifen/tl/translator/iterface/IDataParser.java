/*
 * Contract for filling a TransResult from a raw response string.
 */
package com.galrifen.tl.translator.iterface;

import com.galrifen.tl.translator.TransResult;

public interface IDataParser {
    void parse(String resultString, TransResult transResult);
}
