/*
 * Before each test, points the host's system and config paths into a temporary folder, creates a
 * project folder there and opens it; after each test, closes it. write lets tests lay out files
 * under that folder.
 */
package com.jetbrains.nodejs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Plays the host's part for a test: system and config paths in a temporary folder, and a folder opened as a project.
 */
public abstract class NodeTestCase {
  @Rule public TemporaryFolder myTemp = new TemporaryFolder();
  protected File myProjectDir;
  protected Project myProject;

  @Before
  public void openProject() throws IOException {
    // The properties are set before the project is opened, so it opens with them in place.
    System.setProperty("idea.system.path", myTemp.newFolder("system").getPath());
    System.setProperty("idea.config.path", myTemp.newFolder("config").getPath());
    myProjectDir = myTemp.newFolder("project");
    myProject = ProjectManager.getInstance().loadAndOpenProject(myProjectDir.getPath());
  }

  @After
  public void closeProject() {
    ProjectManager.getInstance().closeProject(myProject);
  }

  protected File write(String relativePath, String text) throws IOException {
    File file = new File(myProjectDir, relativePath);
    // Missing parent folders are created; a path such as '../core/lib/fs.js' lands beside the
    // project in the temporary folder, and an existing file is overwritten.
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    return file;
  }
}
