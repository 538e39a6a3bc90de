// Stand-in for the host IDE's Key: a named, typed key (e.g. a process output type).
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public class Key<T> {
  private final String myName;

  public Key(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public static <T> Key<T> create(@NotNull String name) {
    return new Key<T>(name);
  }

  @Override
  public String toString() {
    return myName;
  }
}
