// Stand-in for the host IDE's ProjectRootManager: hands out the project's file index.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class ProjectRootManager {
  private final Project myProject;

  private ProjectRootManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static ProjectRootManager getInstance(@NotNull Project project) {
    return new ProjectRootManager(project);
  }

  @NotNull
  public ProjectFileIndex getFileIndex() {
    return new ProjectFileIndex(myProject);
  }
}
