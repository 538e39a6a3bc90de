// Stand-in for the host IDE's ResolvedModuleInfo: the main file a require() resolved to.
package com.intellij.javascript.nodejs;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class ResolvedModuleInfo {
  private final VirtualFile myModuleMainFile;
  private final ModuleType myType;

  public ResolvedModuleInfo(@NotNull VirtualFile moduleMainFile, @NotNull ModuleType type) {
    myModuleMainFile = moduleMainFile;
    myType = type;
  }

  @NotNull
  public VirtualFile getModuleMainFile() {
    return myModuleMainFile;
  }
}
