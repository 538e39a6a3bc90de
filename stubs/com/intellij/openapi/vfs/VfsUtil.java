// Stand-in for the host IDE's VfsUtil: finds the VirtualFile of a file: URL.
package com.intellij.openapi.vfs;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VfsUtil extends VfsUtilCore {
  /** Null for a missing file or a URL of another kind (e.g. inside a jar). */
  @Nullable
  public static VirtualFile findFileByURL(@NotNull URL url) {
    if (!"file".equals(url.getProtocol())) return null;
    try {
      return LocalFileSystem.getInstance().findFileByIoFile(new File(url.toURI()));
    }
    catch (URISyntaxException e) {
      return null;
    }
  }
}
