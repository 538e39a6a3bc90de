package com.jetbrains.nodejs.settings;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a piece of work under a progress indicator titled after the dialog that asked for it, and waits for it.
 */
public class TaskRunner {

  private final Project myProject;
  private final String myTitle;

  public TaskRunner(@Nullable Project project, @NotNull String title) {
    myProject = project;
    myTitle = title;
  }

  /**
   * The computable may read its indicator with {@link ProgressManager#getProgressIndicator()}.
   *
   * @return the computed result
   * @throws E the exception thrown by the computable
   */
  public <T, E extends Exception> T runModalTaskSynchronously(@NotNull ThrowableComputable<T, E> computable) throws E {
    return ProgressManager.getInstance().runProcessWithProgressSynchronously(computable, myTitle, true, myProject);
  }
}
