// Stand-in for the host IDE's DiagramElementManager: what a diagram shows of its elements (titles, tooltips, items).
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.SimpleColoredText;
import com.intellij.ui.SimpleTextAttributes;

import org.jetbrains.annotations.Nullable;

public interface DiagramElementManager<T> {
  SimpleTextAttributes DEFAULT_TITLE_ATTR = SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES;
  SimpleTextAttributes DEFAULT_TEXT_ATTR = SimpleTextAttributes.REGULAR_ATTRIBUTES;

  /** The element a diagram is opened for, from the place the user asked at. */
  @Nullable
  T findInDataContext(DataContext context);

  boolean isAcceptableAsNode(Object element);

  @Nullable
  String getElementTitle(T element);

  @Nullable
  String getNodeTooltip(T element);

  Object[] getNodeItems(T parent);

  @Nullable
  SimpleColoredText getItemName(Object element, DiagramState presentation);

  @Nullable
  SimpleColoredText getItemType(Object element);
}
