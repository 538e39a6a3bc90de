// Stand-in for the host IDE's RunContentDescriptor: a started run's console and process handler.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import org.jetbrains.annotations.Nullable;

public class RunContentDescriptor {
  private final ConsoleView myConsole;
  private final ProcessHandler myProcessHandler;

  public RunContentDescriptor(@Nullable ConsoleView console, @Nullable ProcessHandler processHandler) {
    myConsole = console;
    myProcessHandler = processHandler;
  }

  @Nullable
  public ConsoleView getExecutionConsole() {
    return myConsole;
  }

  @Nullable
  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }
}
