// Stand-in for the host IDE's Script: a script loaded by the debugged VM, its url, first line and source map.
package com.jetbrains.javascript.debugger;

import com.intellij.util.Url;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Script {
  private final Url myUrl;
  private final int myLine;
  private volatile SourceMap mySourceMap;

  public Script(@NotNull Url url, int line) {
    myUrl = url;
    myLine = line;
  }

  @NotNull
  public Url getUrl() {
    return myUrl;
  }

  public int getLine() {
    return myLine;
  }

  @Nullable
  public SourceMap getSourceMap() {
    return mySourceMap;
  }

  public void setSourceMap(@Nullable SourceMap sourceMap) {
    mySourceMap = sourceMap;
  }
}
