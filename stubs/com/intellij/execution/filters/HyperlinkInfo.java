// Stand-in for the host IDE's HyperlinkInfo: what a console link does when clicked.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public interface HyperlinkInfo {
  void navigate(@NotNull Project project);
}
