// Stand-in for the host IDE's DiagramRelationshipManager: the relationship between two elements, if any.
package com.intellij.diagram;

import org.jetbrains.annotations.Nullable;

public interface DiagramRelationshipManager<T> {
  @Nullable
  DiagramRelationshipInfo getDependencyInfo(T e1, T e2, @Nullable DiagramCategory category);
}
