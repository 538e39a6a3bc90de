// Stand-in for the host IDE's Executor: how a configuration is run (Run, Debug), known by its id.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

public interface Executor {
  @NotNull
  String getId();
}
