// Stand-in for the host IDE's XDebugProcess: a session's debugger side; its process handler is made once, on demand.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XDebugProcess {
  private final XDebugSession mySession;
  private ProcessHandler myProcessHandler;

  protected XDebugProcess(@NotNull XDebugSession session) {
    mySession = session;
  }

  @NotNull
  public final XDebugSession getSession() {
    return mySession;
  }

  @NotNull
  public final synchronized ProcessHandler getProcessHandler() {
    if (myProcessHandler == null) {
      myProcessHandler = doGetProcessHandler();
    }
    return myProcessHandler;
  }

  /** A process that only ends when destroyed, for sessions that start no process of their own. */
  @NotNull
  protected ProcessHandler doGetProcessHandler() {
    return new DefaultDebugProcessHandler();
  }

  @Nullable
  public ConsoleView createConsole() {
    return null;
  }

  /** Called by the session once it holds this process. */
  public void sessionInitialized() {
  }
}
