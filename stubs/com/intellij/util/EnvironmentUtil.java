// Stand-in for the host IDE's EnvironmentUtil: reads the process environment.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnvironmentUtil {
  private EnvironmentUtil() {
  }

  @Nullable
  public static String getValue(@NotNull String name) {
    return System.getenv(name);
  }
}
