// Stand-in for the host IDE's ModuleRootEvent: names the project whose roots changed.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class ModuleRootEvent {
  private final Project myProject;

  public ModuleRootEvent(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }
}
