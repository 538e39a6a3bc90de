// Stand-in for the host IDE's VirtualFileManager: file url helpers.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

public class VirtualFileManager {
  /** The path of a url such as file:///a/b.js, without its protocol. */
  @NotNull
  public static String extractPath(@NotNull String url) {
    int i = url.indexOf("://");
    return i < 0 ? url : url.substring(i + 3);
  }
}
