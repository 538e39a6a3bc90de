// Stand-in for the host IDE's DiagramNode: a node of a diagram over an element.
package com.intellij.diagram;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public interface DiagramNode<T> {
  T getIdentifyingElement();

  @Nullable
  String getTooltip();

  Icon getIcon();
}
