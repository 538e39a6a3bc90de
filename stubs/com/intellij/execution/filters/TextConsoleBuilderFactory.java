// Stand-in for the host IDE's TextConsoleBuilderFactory: makes console builders.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class TextConsoleBuilderFactory {
  private static final TextConsoleBuilderFactory ourInstance = new TextConsoleBuilderFactory();

  @NotNull
  public static TextConsoleBuilderFactory getInstance() {
    return ourInstance;
  }

  @NotNull
  public TextConsoleBuilder createBuilder(@NotNull Project project) {
    return new TextConsoleBuilder(project);
  }
}
