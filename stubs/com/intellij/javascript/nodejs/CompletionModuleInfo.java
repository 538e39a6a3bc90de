// Stand-in for the host IDE's CompletionModuleInfo: a module name offered by require() completion.
package com.intellij.javascript.nodejs;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompletionModuleInfo {
  private final String myName;
  private final VirtualFile myFile;
  private final ModuleType myType;

  public CompletionModuleInfo(@NotNull String name, @Nullable VirtualFile file, @NotNull ModuleType type) {
    myName = name;
    myFile = file;
    myType = type;
  }

  @Nullable
  public VirtualFile getVirtualFile() {
    return myFile;
  }
}
