// Stand-in for the host IDE's OpenFileHyperlinkInfo: a console link to a line of a file (no editor here to open it in).
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class OpenFileHyperlinkInfo implements HyperlinkInfo {
  private final Project myProject;
  private final VirtualFile myFile;
  private final int myLine;
  private final int myColumn;

  public OpenFileHyperlinkInfo(@NotNull Project project, @NotNull VirtualFile file, int documentLine, int documentColumn) {
    myProject = project;
    myFile = file;
    myLine = documentLine;
    myColumn = documentColumn;
  }

  public OpenFileHyperlinkInfo(@NotNull Project project, @NotNull VirtualFile file, int documentLine) {
    this(project, file, documentLine, 0);
  }

  @NotNull
  public VirtualFile getVirtualFile() {
    return myFile;
  }

  public int getLine() {
    return myLine;
  }

  public int getColumn() {
    return myColumn;
  }

  @Override
  public void navigate(@NotNull Project project) {
  }
}
