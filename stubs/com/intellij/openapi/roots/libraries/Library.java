// Stand-in for the host IDE's Library: a named library held in a LibraryTable.
package com.intellij.openapi.roots.libraries;

import org.jetbrains.annotations.NotNull;

public interface Library {
  @NotNull
  String getName();
}
