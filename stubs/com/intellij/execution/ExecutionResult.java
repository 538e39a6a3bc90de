// Stand-in for the host IDE's ExecutionResult: the started process and the console showing it.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;

public interface ExecutionResult {
  ConsoleView getExecutionConsole();

  ProcessHandler getProcessHandler();
}
