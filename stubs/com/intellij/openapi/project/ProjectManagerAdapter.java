// Stand-in for the host IDE's ProjectManagerAdapter: a listener that ignores what it is not given.
package com.intellij.openapi.project;

public class ProjectManagerAdapter implements ProjectManagerListener {
  public void projectOpened(Project project) {
  }

  public void projectClosed(Project project) {
  }
}
