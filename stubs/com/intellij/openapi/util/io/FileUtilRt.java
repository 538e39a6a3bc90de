// Stand-in for the host IDE's FileUtilRt: path-name helpers.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

public class FileUtilRt {
  protected FileUtilRt() {
  }

  @NotNull
  public static String getNameWithoutExtension(@NotNull String name) {
    int i = name.lastIndexOf('.');
    return i < 0 ? name : name.substring(0, i);
  }

  @NotNull
  public static String toSystemIndependentName(@NotNull String path) {
    return path.replace('\\', '/');
  }

  @NotNull
  public static String toSystemDependentName(@NotNull String path) {
    return path.replace('/', java.io.File.separatorChar).replace('\\', java.io.File.separatorChar);
  }
}
