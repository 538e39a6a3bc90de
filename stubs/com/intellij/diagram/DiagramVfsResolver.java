// Stand-in for the host IDE's DiagramVfsResolver: names an element so that a saved diagram can find it again.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DiagramVfsResolver<T> {
  @Nullable
  String getQualifiedName(@Nullable T element);

  @Nullable
  T resolveElementByFQN(@NotNull String fqn, @NotNull Project project);
}
