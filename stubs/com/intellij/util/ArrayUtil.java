// Stand-in for the host IDE's ArrayUtil: shared empty arrays and a membership test.
package com.intellij.util;

public class ArrayUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  private ArrayUtil() {
  }

  public static <T> boolean contains(T o, T... objects) {
    return java.util.Arrays.asList(objects).contains(o);
  }
}
