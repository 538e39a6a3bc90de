// Stand-in for the host IDE's GenericProgramRunner: a runner that gets the profile's state and hands it to doExecute.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GenericProgramRunner implements ProgramRunner {
  @Nullable
  @Override
  public RunContentDescriptor execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    // Always passes null as the content to reuse, where the host passes the environment's content
    // to reuse.
    return state == null ? null : doExecute(environment.getProject(), state, null, environment);
  }

  @Nullable
  protected abstract RunContentDescriptor doExecute(@NotNull Project project, @NotNull RunProfileState state,
                                                    @Nullable RunContentDescriptor contentToReuse,
                                                    @NotNull ExecutionEnvironment env) throws ExecutionException;
}
