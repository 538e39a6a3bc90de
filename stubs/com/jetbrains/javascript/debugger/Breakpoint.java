// Stand-in for the host IDE's Breakpoint: a breakpoint in the debugged VM, with its condition.
package com.jetbrains.javascript.debugger;

import org.jetbrains.annotations.Nullable;

public class Breakpoint {
  private final String myCondition;

  public Breakpoint(@Nullable String condition) {
    myCondition = condition;
  }

  @Nullable
  public String getCondition() {
    return myCondition;
  }
}
