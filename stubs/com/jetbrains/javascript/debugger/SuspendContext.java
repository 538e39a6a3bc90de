// Stand-in for the host IDE's SuspendContext: why the debugged VM stopped (the breakpoints it hit).
package com.jetbrains.javascript.debugger;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SuspendContext {
  private final List<Breakpoint> myBreakpointsHit;

  public SuspendContext(@NotNull List<Breakpoint> breakpointsHit) {
    myBreakpointsHit = breakpointsHit;
  }

  @NotNull
  public List<Breakpoint> getBreakpointsHit() {
    return myBreakpointsHit;
  }
}
