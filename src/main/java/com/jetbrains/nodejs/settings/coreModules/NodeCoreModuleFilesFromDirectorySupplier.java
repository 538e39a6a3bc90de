/*
 * Fills a source root by copying the .js files of the source dir's lib tree and the .json files of
 * its doc/api tree to the same relative paths. The copy runs inside a modal task whose indicator
 * text reports each step. Copying recurses through subdirectories, creates a target directory only
 * when a matching file needs it, and marks each copied file read-only. The node home directory
 * argument is not used here.
 */
package com.jetbrains.nodejs.settings.coreModules;

import com.google.common.io.Files;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.ThrowableComputable;
import com.jetbrains.nodejs.settings.TaskRunner;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Copies Node.js core module sources from a local Node.js source root: the same files as
 * {@link NodeCoreModuleFilesFromArchiveFileSupplier} extracts (lib/**&#47;*.js and doc/api/**&#47;*.json).
 */
public class NodeCoreModuleFilesFromDirectorySupplier implements NodeCoreModuleFilesSupplier {

  private final File mySourceDir;

  public NodeCoreModuleFilesFromDirectorySupplier(@NotNull File sourceDir) {
    mySourceDir = sourceDir;
  }

  @Override
  public void fillSourceRootWithCoreModuleSourceFiles(@NotNull File nodeHomeDir,
                                                      @NotNull final File sourceRootDir,
                                                      @NotNull TaskRunner taskRunner) throws IOException {
    taskRunner.runModalTaskSynchronously(new ThrowableComputable<Boolean, IOException>() {
      @Override
      public Boolean compute() throws IOException {
        // The indicator is the one ProgressManager provides inside the task that TaskRunner
        // started.
        final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
        indicator.setText("Copying Node.js core library from " + mySourceDir.getAbsolutePath() + " ...");
        // A missing lib or doc/api directory copies nothing and raises no error.
        copyFiles(new File(mySourceDir, "lib"), new File(sourceRootDir, "lib"), ".js");
        copyFiles(new File(new File(mySourceDir, "doc"), "api"), new File(new File(sourceRootDir, "doc"), "api"), ".json");
        indicator.setText("Creating Node.js Core Library ...");
        return true;
      }
    });
  }

  private static void copyFiles(@NotNull File fromDir, @NotNull File toDir, @NotNull String extension) throws IOException {
    File[] children = fromDir.listFiles();
    if (children == null) {
      return;
    }
    for (File child : children) {
      File target = new File(toDir, child.getName());
      if (child.isDirectory()) {
        copyFiles(child, target, extension);
      }
      else if (child.isFile() && child.getName().endsWith(extension)) {
        // Target directories are made only when needed, so a subtree without matching files leaves
        // no empty directory. If a directory cannot be created, the copy stops with an
        // IOException.
        if (!toDir.isDirectory() && !toDir.mkdirs()) {
          throw new IOException("Can not create " + toDir.getAbsolutePath());
        }
        // After copying, the file is made read-only, and the result of setReadOnly is not checked.
        Files.copy(child, target);
        target.setReadOnly();
      }
    }
  }
}
