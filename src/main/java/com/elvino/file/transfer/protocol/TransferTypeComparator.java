/*
 * Orders elements by the getType value of TransferObject using Kotlin's compareValues; any other
 * element type throws ClassCastException.
 */
package com.elvino.file.transfer.protocol;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class TransferTypeComparator<T> implements Comparator<T> {

    @Override
    public final int compare (T t1, T t2) {
        return ComparisonsKt.compareValues(((TransferObject)t1).getType(), ((TransferObject)t2).getType());
    }
}
