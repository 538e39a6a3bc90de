// Stand-in for the host IDE's Extensions: the registered extensions of a point.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public class Extensions {
  @NotNull
  public static <T> T[] getExtensions(@NotNull ExtensionPointName<T> extensionPointName) {
    return extensionPointName.getExtensions();
  }
}
