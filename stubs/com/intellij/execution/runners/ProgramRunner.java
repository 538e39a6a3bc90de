// Stand-in for the host IDE's ProgramRunner: runs a configuration for an executor (registered as com.intellij.programRunner).
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.RunContentDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProgramRunner {
  boolean canRun(@NotNull String executorId, @NotNull RunProfile profile);

  /** Starts the run; the caller (ProgramRunnerUtil) then calls startNotify() on the descriptor's process handler. */
  @Nullable
  RunContentDescriptor execute(@NotNull ExecutionEnvironment environment) throws ExecutionException;
}
