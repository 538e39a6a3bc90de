// Stand-in for the host IDE's ProcessListener: hears a process start, print and end.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessListener {
  void startNotified(ProcessEvent event);

  void processTerminated(ProcessEvent event);

  void processWillTerminate(ProcessEvent event, boolean willBeDestroyed);

  void onTextAvailable(ProcessEvent event, Key outputType);
}
