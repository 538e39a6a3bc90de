package com.jetbrains.nodejs.packages;

import com.intellij.webcore.packaging.InstalledPackage;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Node package installed in a node_modules directory, either the project's or the global one.
 */
public class NodeInstalledPackage extends InstalledPackage {

  private final File mySourceRootDir;
  private final boolean myGlobal;

  public NodeInstalledPackage(@NotNull String name, @Nullable String version, @NotNull File sourceRootDir, boolean global) {
    super(name, version);
    mySourceRootDir = sourceRootDir;
    myGlobal = global;
  }

  /**
   * @return the package's directory, e.g. /project/node_modules/express
   */
  @NotNull
  public File getSourceRootDir() {
    return mySourceRootDir;
  }

  public boolean isGlobal() {
    return myGlobal;
  }
}
