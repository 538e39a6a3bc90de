// Stand-in for the host IDE's DiagramNodeContentManager: sorts node items into categories.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;

public interface DiagramNodeContentManager {
  boolean isInCategory(Object element, DiagramCategory category, DiagramState presentation);

  DiagramCategory[] getContentCategories();
}
