// Stand-in for the host IDE's VfsUtilCore: VirtualFile collection helpers.
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

public class VfsUtilCore {
  protected VfsUtilCore() {
  }

  @NotNull
  public static VirtualFile[] toVirtualFileArray(@NotNull Collection<? extends VirtualFile> files) {
    return files.isEmpty() ? VirtualFile.EMPTY_ARRAY : files.toArray(new VirtualFile[files.size()]);
  }
}
