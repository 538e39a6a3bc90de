// Stand-in for the host IDE's MappingsChangeListener: told when a library is associated with a file or folder (null: the project) or no longer.
package com.intellij.webcore.libraries;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MappingsChangeListener {
  void onAssociated(@Nullable VirtualFile file, @NotNull String libName, boolean isPredefined);

  void onDisassociated(@Nullable VirtualFile file, @NotNull String libName);
}
