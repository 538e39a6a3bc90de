// Stand-in for the host IDE's FileType: a kind of file, known by its name.
package com.intellij.openapi.fileTypes;

import org.jetbrains.annotations.NotNull;

public interface FileType {
  @NotNull
  String getName();
}
