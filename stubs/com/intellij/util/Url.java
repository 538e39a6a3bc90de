// Stand-in for the host IDE's Url: a location the debugger names a script by.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public interface Url {
  @NotNull
  String getPath();

  @NotNull
  String toExternalForm();
}
