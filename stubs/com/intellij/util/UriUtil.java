// Stand-in for the host IDE's UriUtil: URI helpers.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public class UriUtil {
  public static boolean isDataUri(@NotNull String value) {
    return value.regionMatches(true, 0, "data:", 0, 5);
  }
}
