/*
 * Non-instantiable string helper; isEmpty is true only for null or zero length.
 */
package com.galrifen.base.utils;

import java.text.SimpleDateFormat;

public class StringUtils2 {

  private StringUtils2() {
  }

  public static final int defaultInt = 0;

  private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

  /**
   * Whitespace is not empty: " " returns false.
   */
  public static boolean isEmpty(String param) {
    if (param == null) {
      return true;
    }
    if (param.length() == 0) {
      return true;
    }
    return false;
  }

}
