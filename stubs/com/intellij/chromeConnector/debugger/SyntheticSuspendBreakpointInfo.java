// Stand-in for the host IDE's SyntheticSuspendBreakpointInfo: what a debug process makes of a suspend it caused itself.
package com.intellij.chromeConnector.debugger;

import com.intellij.xdebugger.breakpoints.XLineBreakpoint;

import org.jetbrains.annotations.Nullable;

public class SyntheticSuspendBreakpointInfo {
  public static final SyntheticSuspendBreakpointInfo SKIP = new SyntheticSuspendBreakpointInfo(null);

  private final XLineBreakpoint<?> myBreakpoint;

  public SyntheticSuspendBreakpointInfo(@Nullable XLineBreakpoint<?> breakpoint) {
    myBreakpoint = breakpoint;
  }
}
