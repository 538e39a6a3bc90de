/*
 * Callbacks for a Node.js version lookup: one when it starts, and one with its result, where the
 * version is null if it is unknown.
 */
package com.jetbrains.nodejs.settings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NodeVersionListener {
  void versionUpdatingStarted();
  void versionUpdated(@Nullable String version, @NotNull String interpreterPath);
}
