// Stand-in for the host IDE's SourceMap: a decoded source map; only its original sources are kept.
package com.jetbrains.javascript.debugger.sourcemap;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SourceMap {
  private final List<String> mySources;

  public SourceMap(@NotNull List<String> sources) {
    mySources = sources;
  }

  @NotNull
  public List<String> getSources() {
    return mySources;
  }
}
