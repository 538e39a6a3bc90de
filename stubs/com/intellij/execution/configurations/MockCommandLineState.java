// Stand-in for the host IDE's MockCommandLineState: the state of a configuration that starts no process of its own.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;

import org.jetbrains.annotations.NotNull;

public class MockCommandLineState extends CommandLineState {
  public MockCommandLineState(@NotNull ExecutionEnvironment environment) {
    super(environment);
  }

  @NotNull
  @Override
  protected ProcessHandler startProcess() throws ExecutionException {
    throw new ExecutionException("Nothing to run");
  }
}
