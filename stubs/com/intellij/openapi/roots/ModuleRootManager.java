// Stand-in for the host IDE's ModuleRootManager: a module's content root is its project's folder.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class ModuleRootManager {
  private final Module myModule;

  private ModuleRootManager(@NotNull Module module) {
    myModule = module;
  }

  @NotNull
  public static ModuleRootManager getInstance(@NotNull Module module) {
    return new ModuleRootManager(module);
  }

  @NotNull
  public VirtualFile[] getContentRoots() {
    VirtualFile baseDir = myModule.getProject().getBaseDir();
    return baseDir != null ? new VirtualFile[]{baseDir} : new VirtualFile[0];
  }
}
