/*
 * Keeps the script path of a Node.js run configuration in step when its file is moved or renamed.
 * The static lookup returns a listener only when the refactored element's file is the
 * configuration's script; that listener then rewrites the stored path from the file's new
 * location.
 */
package com.jetbrains.nodejs.run;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.refactoring.listeners.UndoRefactoringElementAdapter;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeRunConfigurationRefactoringHandler {

  @Nullable
  public static RefactoringElementListener getRefactoringElementListener(@NotNull NodeJSRunConfiguration configuration,
                                                                         @Nullable PsiElement element) {
    VirtualFile fileAtElement = PsiUtilBase.asVirtualFile(element);
    if (fileAtElement == null) return null;
    String path = fileAtElement.getPath();

    // A relative script path is resolved against the working directory, e.g. working directory
    // /proj and "src/app.js" give /proj/src/app.js, which is compared in forward-slash form with
    // the element's file path.
    File file = new File(configuration.getPathToJSFile());
    if (!file.isAbsolute()) {
      file = new File(configuration.getWorkingDir(), configuration.getPathToJSFile());
    }
    String appJSFilePath = FileUtil.toSystemIndependentName(file.getAbsolutePath());
    if (appJSFilePath.equals(path)) {
      return new FilePathRefactoringElementListener(configuration, true);
    }
    return null;
  }

  private static class FilePathRefactoringElementListener extends UndoRefactoringElementAdapter {
    private final NodeJSRunConfiguration myConfiguration;
    private final boolean myAppJSFilePath;

    private FilePathRefactoringElementListener(@NotNull NodeJSRunConfiguration configuration, boolean appJSFile) {
      myConfiguration = configuration;
      myAppJSFilePath = appJSFile;
    }

    /**
     * The element passed in already reflects the file's new location, so its path is the one to
     * store.
     */
    protected void refactored(@NotNull PsiElement element, @Nullable String oldQualifiedName) {
      VirtualFile newFile = PsiUtilBase.asVirtualFile(element);
      if (newFile != null) {
        String systemDependentNewAbsolutePath = FileUtil.toSystemDependentName(newFile.getPath());
        if (myAppJSFilePath) {
          File workingDir = new File(myConfiguration.getWorkingDir());
          // When the working directory exists, the new path is stored relative to it, e.g. /proj
          // and /proj/lib/app.js give "lib/app.js"; if no relative path can be formed, the old
          // path is left as it was.
          if (workingDir.isDirectory()) {
            String systemDependentWorkingDirPath = FileUtil.toSystemDependentName(workingDir.getAbsolutePath());
            String newJSAppPath = FileUtil.getRelativePath(systemDependentWorkingDirPath, systemDependentNewAbsolutePath, File.separatorChar);
            if (newJSAppPath != null) {
              myConfiguration.setPathToJSFile(newJSAppPath);
            }
          }
          else {
            // Without an existing working directory, a relative path would not resolve, so the
            // absolute system-dependent path is stored instead.
            myConfiguration.setPathToJSFile(systemDependentNewAbsolutePath);
          }
        }
      }
    }
  }
}
