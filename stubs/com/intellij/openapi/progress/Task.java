// Stand-in for the host IDE's Task: a titled job that runs under a progress indicator; Backgroundable runs off the UI thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class Task {
  @NotNull private final String myTitle;

  protected Task(@Nullable Project project, @NotNull String title, boolean canBeCancelled) {
    myTitle = title;
  }

  public abstract void run(@NotNull ProgressIndicator indicator);

  @NotNull
  public final String getTitle() {
    return myTitle;
  }

  public abstract static class Backgroundable extends Task {
    public Backgroundable(@Nullable Project project, @NotNull String title, boolean canBeCancelled,
                          @Nullable PerformInBackgroundOption backgroundOption) {
      super(project, title, canBeCancelled);
    }
  }
}
