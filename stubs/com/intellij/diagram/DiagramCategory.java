// Stand-in for the host IDE's DiagramCategory: a named group of node items.
package com.intellij.diagram;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class DiagramCategory {
  private final String myName;

  public DiagramCategory(@NotNull String name, Icon icon) {
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }
}
