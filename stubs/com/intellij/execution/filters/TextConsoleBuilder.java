// Stand-in for the host IDE's TextConsoleBuilder: collects filters and makes a ConsoleView with them.
package com.intellij.execution.filters;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class TextConsoleBuilder {
  private final Project myProject;
  private final List<Filter> myFilters = new ArrayList<>();

  public TextConsoleBuilder(@NotNull Project project) {
    myProject = project;
  }

  public void addFilter(@NotNull Filter filter) {
    myFilters.add(filter);
  }

  @NotNull
  public ConsoleView getConsole() {
    ConsoleView console = new ConsoleView(myProject);
    for (Filter filter : myFilters) {
      console.addMessageFilter(filter);
    }
    return console;
  }
}
