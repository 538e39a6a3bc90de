// Stand-in for the host IDE's DefaultRunExecutor: the plain Run executor.
package com.intellij.execution;

import org.jetbrains.annotations.NotNull;

public class DefaultRunExecutor implements Executor {
  public static final String EXECUTOR_ID = "Run";
  private static final DefaultRunExecutor ourInstance = new DefaultRunExecutor();

  @NotNull
  public static Executor getRunExecutorInstance() {
    return ourInstance;
  }

  @NotNull
  @Override
  public String getId() {
    return EXECUTOR_ID;
  }
}
