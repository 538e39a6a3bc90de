// Stand-in for the host IDE's ProgramRunnerUtil: runs a configuration with the registered runner that can run it.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.DefaultProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProgramRunnerUtil {
  private static final Logger LOG = Logger.getInstance(ProgramRunnerUtil.class);
  private static final ExtensionPointName<ProgramRunner> PROGRAM_RUNNER_EP = ExtensionPointName.create("com.intellij.programRunner");

  @Nullable
  public static ProgramRunner getRunner(@NotNull String executorId, @NotNull RunConfiguration configuration) {
    for (ProgramRunner runner : PROGRAM_RUNNER_EP.getExtensions()) {
      if (runner.canRun(executorId, configuration)) {
        return runner;
      }
    }
    // When no registered runner accepts the configuration, this stub still builds a new
    // DefaultProgramRunner for the Run executor, whereas the host IDE offers only registered
    // runners.
    return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) ? new DefaultProgramRunner() : null;
  }

  /** Returns the started run (its process handler and console), or null when it could not start; the reason is logged. */
  @Nullable
  public static RunContentDescriptor executeConfiguration(@NotNull Project project,
                                                          @NotNull RunnerAndConfigurationSettings settings,
                                                          @NotNull Executor executor) {
    // The host IDE's executeConfiguration returns nothing, while this stub runs in the caller's
    // thread and returns the descriptor or null.
    try {
      return execute(project, settings, executor);
    }
    catch (ExecutionException e) {
      LOG.warn("Cannot run " + settings.getConfiguration().getName(), e);
      return null;
    }
  }

  /** The same as executeConfiguration, but lets the caller see why a run could not start. */
  @Nullable
  public static RunContentDescriptor execute(@NotNull Project project,
                                             @NotNull RunnerAndConfigurationSettings settings,
                                             @NotNull Executor executor) throws ExecutionException {
    RunConfiguration configuration = settings.getConfiguration();
    ProgramRunner runner = getRunner(executor.getId(), configuration);
    if (runner == null) {
      throw new ExecutionException("No runner for executor " + executor.getId() + " and " + configuration.getName());
    }
    RunContentDescriptor descriptor = runner.execute(new ExecutionEnvironment(executor, runner, configuration, project));
    ProcessHandler handler = descriptor == null ? null : descriptor.getProcessHandler();
    if (handler != null) {
      handler.startNotify();
    }
    return descriptor;
  }
}
