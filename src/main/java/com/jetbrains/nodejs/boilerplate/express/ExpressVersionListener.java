/*
 * Receives the newly selected version, possibly null, and reports whether the Node and npm paths
 * are valid.
 */
package com.jetbrains.nodejs.boilerplate.express;

import org.jetbrains.annotations.Nullable;

public interface ExpressVersionListener {
  void selectedVersionUpdated(@Nullable ExpressVersion version);
  boolean validateNodeAndNpmPaths();
}
