// Stand-in for the host IDE's InstalledPackage: a package (name, version) found installed.
package com.intellij.webcore.packaging;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstalledPackage {
  private final String myName;
  private final String myVersion;

  public InstalledPackage(@NotNull String name, @Nullable String version) {
    myName = name;
    myVersion = version;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public String getVersion() {
    return myVersion;
  }
}
