// Stand-in for the host IDE's DefaultProgramRunner: the plain Run runner (getState, then execute).
package com.intellij.execution.runners;

import com.intellij.execution.DefaultRunExecutor;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultProgramRunner implements ProgramRunner {
  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // Ignores the profile, unlike the host, which also refuses a profile marked
    // RunConfigurationWithSuppressedDefaultRunAction.
    return DefaultRunExecutor.EXECUTOR_ID.equals(executorId);
  }

  @Nullable
  @Override
  public RunContentDescriptor execute(@NotNull ExecutionEnvironment environment) throws ExecutionException {
    RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
    if (state == null) {
      return null;
    }
    ExecutionResult result = state.execute(environment.getExecutor(), this);
    return result == null ? null : new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler());
  }
}
