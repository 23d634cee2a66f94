package com.galrifen.dl.simple;

import java.util.Comparator;

public final class ByStartComparator<T> implements Comparator<T> {
   @Override
   public final int compare(T first, T second) {
      // Elements are ordered by their url field. Anything that is not a SimpleUrl fails the cast
      // with ClassCastException.
      return com.didiglobal.booster.instrument.sharedpreferences.io.b.i(((SimpleUrl) first).getUrl(), ((SimpleUrl) second).getUrl());
   }
}
