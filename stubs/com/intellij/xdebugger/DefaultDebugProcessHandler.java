// Stand-in for the host IDE's DefaultDebugProcessHandler: the handler of a session with no process; destroying ends it.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;

public class DefaultDebugProcessHandler extends ProcessHandler {
  @Override
  protected void destroyProcessImpl() {
    notifyProcessTerminated(0);
  }
}
