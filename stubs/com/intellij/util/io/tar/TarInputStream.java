// Stand-in for the host IDE's TarInputStream: reads a tar archive entry by entry (commons-compress underneath).
package com.intellij.util.io.tar;

import com.google.common.io.ByteStreams;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TarInputStream extends FilterInputStream {
  private final TarArchiveInputStream myTar;

  public TarInputStream(@NotNull InputStream in) {
    super(new TarArchiveInputStream(in));
    myTar = (TarArchiveInputStream)this.in;
  }

  @Nullable
  public TarEntry getNextEntry() throws IOException {
    TarArchiveEntry entry = myTar.getNextEntry();
    return entry == null ? null : new TarEntry(entry);
  }

  public void copyEntryContents(@NotNull OutputStream out) throws IOException {
    ByteStreams.copy(myTar, out);
  }
}
