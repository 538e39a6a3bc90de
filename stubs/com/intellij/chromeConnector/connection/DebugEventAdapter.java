// Stand-in for the host IDE's DebugEventAdapter: hears a debugger connection's events: the VM paused, the connection closed.
package com.intellij.chromeConnector.connection;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DebugEventAdapter {
  /** The VM paused in the script at this url, whose first line is given, having hit the breakpoints of these ids. */
  public void suspended(@NotNull String scriptUrl, int scriptLine, @NotNull List<String> breakpointsHit) {
  }

  public void disconnected() {
  }
}
