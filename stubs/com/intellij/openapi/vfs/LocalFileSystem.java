// Stand-in for the host IDE's LocalFileSystem: finds VirtualFiles of existing files on the local disk (no cache, so refresh has nothing to do).
package com.intellij.openapi.vfs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public class LocalFileSystem {
  private static final LocalFileSystem ourInstance = new LocalFileSystem();

  @NotNull
  public static LocalFileSystem getInstance() {
    return ourInstance;
  }

  @Nullable
  public VirtualFile findFileByIoFile(@NotNull File file) {
    return file.exists() ? new VirtualFile(file) : null;
  }

  @Nullable
  public VirtualFile findFileByPath(@NotNull String path) {
    return findFileByIoFile(new File(path));
  }

  @Nullable
  public VirtualFile refreshAndFindFileByIoFile(@NotNull File file) {
    return findFileByIoFile(file);
  }

  public void refresh(boolean asynchronous) {
  }
}
