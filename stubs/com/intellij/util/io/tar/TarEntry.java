// Stand-in for the host IDE's TarEntry: one entry of a tar archive (commons-compress underneath).
package com.intellij.util.io.tar;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.jetbrains.annotations.NotNull;

public class TarEntry {
  private final TarArchiveEntry myEntry;

  TarEntry(@NotNull TarArchiveEntry entry) {
    myEntry = entry;
  }

  @NotNull
  public String getName() {
    return myEntry.getName();
  }

  public boolean isDirectory() {
    return myEntry.isDirectory();
  }
}
