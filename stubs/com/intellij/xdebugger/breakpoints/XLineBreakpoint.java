// Stand-in for the host IDE's XLineBreakpoint: a line breakpoint set in the editor (none are kept here).
package com.intellij.xdebugger.breakpoints;

public interface XLineBreakpoint<P> {
}
