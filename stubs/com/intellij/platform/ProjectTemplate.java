// Stand-in for the host IDE's ProjectTemplate: a template the new-project wizard lists by name.
package com.intellij.platform;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProjectTemplate {
  @NotNull
  String getName();

  @Nullable
  String getDescription();
}
