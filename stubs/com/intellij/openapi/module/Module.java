// Stand-in for the host IDE's Module: the one module of a project, named after its folder.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class Module {
  private final Project myProject;

  Module(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public String getName() {
    return myProject.getName();
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @Override
  public String toString() {
    return "Module " + getName();
  }
}
