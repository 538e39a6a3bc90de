// Stand-in for the host IDE's ArrayUtil: shared empty arrays.
package com.intellij.util;

public class ArrayUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  private ArrayUtil() {
  }
}
