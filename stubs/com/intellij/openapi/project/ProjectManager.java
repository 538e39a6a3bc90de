// Stand-in for the host IDE's ProjectManager: opens a folder as a project and closes it again.
package com.intellij.openapi.project;

import com.intellij.openapi.startup.StartupActivity;
import com.intellij.util.messages.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ProjectManager {
  public static final Topic<ProjectManagerListener> TOPIC = new Topic<>("project manager", ProjectManagerListener.class);
  private static final ProjectManager ourInstance = new ProjectManager();

  private final List<Project> myOpenProjects = new ArrayList<>();

  @NotNull
  public static ProjectManager getInstance() {
    return ourInstance;
  }

  @NotNull
  public synchronized Project loadAndOpenProject(@NotNull String path) {
    File dir = new File(path).getAbsoluteFile();
    if (!dir.isDirectory()) {
      throw new IllegalArgumentException("Not a folder: " + path);
    }
    Project project = new Project(dir);
    myOpenProjects.add(project);
    project.getMessageBus().syncPublisher(TOPIC).projectOpened(project);
    // Post-startup activities run at once on the calling thread, whereas the platform runs them
    // later, after the project has finished opening.
    for (StartupActivity activity : StartupActivity.POST_STARTUP_ACTIVITY.getExtensions()) {
      activity.runActivity(project);
    }
    return project;
  }

  public synchronized void closeProject(@NotNull Project project) {
    myOpenProjects.remove(project);
    project.getMessageBus().syncPublisher(TOPIC).projectClosed(project);
    project.dispose();
  }

}
