// Stand-in for the host IDE's LocalFileFinder: finds an existing local file by its absolute path.
package org.jetbrains.io;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public class LocalFileFinder {
  private LocalFileFinder() {
  }

  @Nullable
  public static VirtualFile findFile(@NotNull String path) {
    File file = new File(path);
    return file.isAbsolute() ? LocalFileSystem.getInstance().findFileByIoFile(file) : null;
  }
}
