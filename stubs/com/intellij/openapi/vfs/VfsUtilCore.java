// Stand-in for the host IDE's VfsUtilCore: VirtualFile collection and ancestry helpers.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class VfsUtilCore {
  protected VfsUtilCore() {
  }

  @NotNull
  public static VirtualFile[] toVirtualFileArray(@NotNull Collection<? extends VirtualFile> files) {
    return files.isEmpty() ? VirtualFile.EMPTY_ARRAY : files.toArray(new VirtualFile[files.size()]);
  }

  /** True when the file lies under the ancestor, or is it when not strict. */
  public static boolean isAncestor(@NotNull VirtualFile ancestor, @NotNull VirtualFile file, boolean strict) {
    for (VirtualFile current = strict ? file.getParent() : file; current != null; current = current.getParent()) {
      if (current.equals(ancestor)) return true;
    }
    return false;
  }

  @NotNull
  public static String loadText(@NotNull VirtualFile file) throws IOException {
    return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
  }
}
