// Stand-in for the host IDE's ProjectFileIndex: the module whose content root holds a file; whether a file lies in the
// project's JavaScript libraries (the only libraries here).
package com.intellij.openapi.roots;

import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProjectFileIndex {
  private final Project myProject;

  ProjectFileIndex(@NotNull Project project) {
    myProject = project;
  }

  @Nullable
  public Module getModuleForFile(@NotNull VirtualFile file) {
    for (Module module : ModuleManager.getInstance(myProject).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (VfsUtilCore.isAncestor(root, file, false)) return module;
      }
    }
    return null;
  }

  public boolean isInLibrarySource(@NotNull VirtualFile file) {
    for (ScriptingLibraryModel library : JSLibraryManager.getInstance(myProject).getAllLibraries()) {
      for (VirtualFile root : library.getSourceFiles()) {
        if (VfsUtilCore.isAncestor(root, file, false)) return true;
      }
    }
    return false;
  }

  /** JavaScript libraries have no class roots. */
  public boolean isInLibraryClasses(@NotNull VirtualFile file) {
    return false;
  }
}
