// Stand-in for the host IDE's ComparatorUtil: null-safe equality.
package com.intellij.util.containers;

import java.util.Objects;

public class ComparatorUtil {
  private ComparatorUtil() {
  }

  public static boolean equalsNullable(Object a, Object b) {
    return Objects.equals(a, b);
  }
}
