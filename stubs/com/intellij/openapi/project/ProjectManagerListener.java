// Stand-in for the host IDE's ProjectManagerListener: told when a project opens or closes.
package com.intellij.openapi.project;

import org.jetbrains.annotations.NotNull;

public interface ProjectManagerListener {
  void projectOpened(@NotNull Project project);

  void projectClosed(@NotNull Project project);
}
