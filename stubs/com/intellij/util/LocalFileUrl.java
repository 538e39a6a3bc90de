// Stand-in for the host IDE's LocalFileUrl: a Url that is a plain local path (or a core module name).
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public class LocalFileUrl implements Url {
  private final String myPath;

  public LocalFileUrl(@NotNull String path) {
    myPath = path;
  }

  @NotNull
  @Override
  public String getPath() {
    return myPath;
  }

  @NotNull
  @Override
  public String toExternalForm() {
    return myPath;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LocalFileUrl && myPath.equals(((LocalFileUrl)o).myPath);
  }

  @Override
  public int hashCode() {
    return myPath.hashCode();
  }

  @Override
  public String toString() {
    return myPath;
  }
}
