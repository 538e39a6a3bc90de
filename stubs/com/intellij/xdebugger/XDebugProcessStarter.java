// Stand-in for the host IDE's XDebugProcessStarter: makes a session's debug process.
package com.intellij.xdebugger;

import org.jetbrains.annotations.NotNull;

public interface XDebugProcessStarter {
  @NotNull
  XDebugProcess start(@NotNull XDebugSession session);
}
