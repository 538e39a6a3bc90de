// Stand-in for the host IDE's LineBreakpointManager: holds the any-first-line breakpoint; editor breakpoints are not
// kept here, so none is found for a script.
package com.intellij.chromeConnector.debugger;

import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.jetbrains.javascript.debugger.Breakpoint;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineBreakpointManager {
  private volatile Breakpoint myAnyFirstLineBreakpoint;

  public void setAnyFirstLineBreakpoint(boolean enabled, @Nullable String condition) {
    myAnyFirstLineBreakpoint = enabled ? new Breakpoint(condition) : null;
  }

  @Nullable
  public Breakpoint getAnyFirstLineBreakpoint() {
    return myAnyFirstLineBreakpoint;
  }

  public boolean isAnyFirstLineBreakpoint(@NotNull Breakpoint breakpoint) {
    return breakpoint == myAnyFirstLineBreakpoint;
  }

  @Nullable
  public XLineBreakpoint<?> findTopFirstLineBreakpoint(@NotNull String url) {
    return null;
  }

  @Nullable
  public XLineBreakpoint<?> findBreakpoint(@NotNull List<Breakpoint> breakpoints) {
    return null;
  }
}
