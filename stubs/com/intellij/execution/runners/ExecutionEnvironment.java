// Stand-in for the host IDE's ExecutionEnvironment: what one run is made of (executor, runner, profile, project).
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class ExecutionEnvironment {
  private final Executor myExecutor;
  private final ProgramRunner myRunner;
  private final RunProfile myRunProfile;
  private final Project myProject;

  public ExecutionEnvironment(@NotNull Executor executor, @NotNull ProgramRunner runner, @NotNull RunProfile runProfile,
                              @NotNull Project project) {
    myExecutor = executor;
    myRunner = runner;
    myRunProfile = runProfile;
    myProject = project;
  }

  @NotNull
  public Executor getExecutor() {
    return myExecutor;
  }

  @NotNull
  public ProgramRunner getRunner() {
    return myRunner;
  }

  @NotNull
  public RunProfile getRunProfile() {
    return myRunProfile;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }
}
