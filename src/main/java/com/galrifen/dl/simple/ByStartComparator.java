/*
 * Orders elements, cast to SimpleUrl, by getUrl through Kotlin's compareValues, which sorts null
 * first.
 */
package com.galrifen.dl.simple;

import java.util.Comparator;
import kotlin.comparisons.ComparisonsKt;

public final class ByStartComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T first, T second) {
      return ComparisonsKt.compareValues(((SimpleUrl) first).getUrl(), ((SimpleUrl) second).getUrl());
   }
}
