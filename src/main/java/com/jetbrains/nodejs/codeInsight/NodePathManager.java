/*
 * Finds the extra module search directories for a project from NODE_PATH. The value is read first
 * from the project's default Node.js run configuration and otherwise from the process environment.
 * Relative entries are resolved against that configuration's working directory or, when that is
 * blank, the project base path. The resulting list is cached in a volatile field until dropCache
 * clears it. Nothing else in this class invalidates the cache.
 */
package com.jetbrains.nodejs.codeInsight;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.EnvironmentUtil;
import com.jetbrains.nodejs.run.NodeJSRunConfiguration;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePathManager {
  private static final String NODE_PATH = "NODE_PATH";

  private final Project myProject;

  /**
   * Null means not yet computed. getNodePaths reads this field once into a local, so a concurrent
   * dropCache cannot make it return null.
   */
  private volatile List<VirtualFile> myNodePathDirs;

  public NodePathManager(@NotNull Project project) {
    myProject = project;
  }

  public void dropCache() {
    myNodePathDirs = null;
  }

  @NotNull
  public List<VirtualFile> getNodePaths() {
    // Two threads that both see null each compute a list. Each stores its own result, and the last
    // write wins.
    List<VirtualFile> nodePathDirs = myNodePathDirs;
    if (nodePathDirs == null) {
      final NodeJSRunConfiguration defaultConfiguration = NodeJSRunConfiguration.getDefaultRunConfiguration(myProject);
      String nodePathStr = null;
      String workingDirPath = null;

      if (defaultConfiguration != null) {
        nodePathStr = defaultConfiguration.getEnvs().get(NODE_PATH);
        workingDirPath = defaultConfiguration.getWorkingDir();
      }

      // A NODE_PATH key in the run configuration takes precedence even when its value is empty,
      // which yields an empty list. Only an absent key falls back to the environment.
      if (nodePathStr == null) {
        nodePathStr = EnvironmentUtil.getValue(NODE_PATH);
      }

      // Example: with an empty working dir, base path "/work/app" and NODE_PATH "lib:/opt/x" on a
      // non-Windows system, the candidates are "/work/app/lib" and "/opt/x". Each is kept only if
      // it is a directory.
      if (StringUtil.isEmptyOrSpaces(workingDirPath)) {
        workingDirPath = myProject.getBasePath();
      }

      List<File> nodePathIoFiles = parsePathsFromNodePathEnvVariable(nodePathStr, workingDirPath);
      nodePathDirs = NodeSettings.toVirtualFiles(nodePathIoFiles);
      myNodePathDirs = nodePathDirs;
    }
    return nodePathDirs;
  }

  /**
   * Splits NODE_PATH by the platform path separator (';' on Windows, ':' elsewhere).
   * Relative entries are resolved against the working directory, empty entries are skipped,
   * and only existing directories are kept. Returns an empty list if either argument is blank
   * or the working directory is not an absolute path to an existing directory.
   */
  @NotNull
  private static List<File> parsePathsFromNodePathEnvVariable(@Nullable String nodePath, @Nullable String workingDirPath) {
    if (nodePath == null || workingDirPath == null || StringUtil.isEmptyOrSpaces(nodePath) || StringUtil.isEmptyOrSpaces(workingDirPath)) {
      return Collections.emptyList();
    }
    final Splitter splitter = Splitter.on(SystemInfo.isWindows ? ';' : ':');
    final Iterable<String> nodePathEntries = splitter.split(nodePath);
    final File workingDir = new File(workingDirPath);

    if (!workingDir.isAbsolute() || !workingDir.isDirectory()) {
      return Collections.emptyList();
    }

    List<File> dirs = Lists.newArrayList();

    for (String dirPath : nodePathEntries) {
      if (StringUtil.isNotEmpty(dirPath)) {
        File dir = new File(dirPath);

        if (!dir.isAbsolute()) {
          dir = new File(workingDirPath, dirPath);
        }
        if (dir.isDirectory()) {
          dirs.add(dir);
        }
      }
    }

    return dirs;
  }
}
