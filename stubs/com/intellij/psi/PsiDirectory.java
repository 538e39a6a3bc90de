// Stand-in for the host IDE's PsiDirectory: a folder of a project.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class PsiDirectory {
  private final Project myProject;
  private final VirtualFile myFile;

  PsiDirectory(@NotNull Project project, @NotNull VirtualFile file) {
    myProject = project;
    myFile = file;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @NotNull
  public VirtualFile getVirtualFile() {
    return myFile;
  }
}
