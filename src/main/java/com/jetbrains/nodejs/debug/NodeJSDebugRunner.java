package com.jetbrains.nodejs.debug;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultDebugExecutor;

import org.jetbrains.annotations.NotNull;

/**
 * Debugs Node.js run configurations and remote debug configurations with the Debug executor.
 */
public class NodeJSDebugRunner extends BaseNodeJsRunner {
  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    return DefaultDebugExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof NodeJSDebuggableConfiguration;
  }
}
