// Stand-in for the host IDE's DefaultDebugExecutor: the Debug executor.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

import org.jetbrains.annotations.NotNull;

public class DefaultDebugExecutor implements Executor {
  public static final String EXECUTOR_ID = "Debug";
  private static final DefaultDebugExecutor ourInstance = new DefaultDebugExecutor();

  @NotNull
  public static Executor getDebugExecutorInstance() {
    // A fixed instance; the host looks it up by id.
    return ourInstance;
  }

  @NotNull
  @Override
  public String getId() {
    return EXECUTOR_ID;
  }
}
