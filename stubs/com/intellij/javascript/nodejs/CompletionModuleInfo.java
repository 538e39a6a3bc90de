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

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public ModuleType getType() {
    return myType;
  }

  /** The module's file or folder as a path; none for core modules. */
  @Nullable
  public String getPresentablePath(@Nullable VirtualFile requester) {
    return myFile != null ? myFile.getPath() : null;
  }
}
