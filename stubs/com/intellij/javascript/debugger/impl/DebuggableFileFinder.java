// Stand-in for the host IDE's DebuggableFileFinder: maps debugger script urls to files and back.
package com.intellij.javascript.debugger.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DebuggableFileFinder {
  @Nullable
  public abstract VirtualFile findFile(@NotNull Url url, @NotNull Project project);

  public abstract boolean isDebuggable(@NotNull VirtualFile file);

  @NotNull
  public abstract List<Url> getRemoteUrls(@NotNull VirtualFile file);
}
