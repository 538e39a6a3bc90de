// Stand-in for the host IDE's ExecutionManager: gives a project's run content manager.
package com.intellij.execution;

import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class ExecutionManager {
  private static final ExecutionManager ourInstance = new ExecutionManager();
  private final RunContentManager myContentManager = new RunContentManager();

  @NotNull
  public static ExecutionManager getInstance(@NotNull Project project) {
    return ourInstance;
  }

  @NotNull
  public RunContentManager getContentManager() {
    return myContentManager;
  }
}
