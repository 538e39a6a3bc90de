// Stand-in for the host IDE's AbstractDiagramElementManager: items have no type unless a manager says so.
package com.intellij.diagram;

import com.intellij.ui.SimpleColoredText;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
  @Nullable
  @Override
  public SimpleColoredText getItemType(Object element) {
    return null;
  }
}
