// Stand-in for the host IDE's RepoPackage: a package a registry offers.
package com.intellij.webcore.packaging;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoPackage {
  private final String myName;
  private final String myRepoUrl;
  private final String myLatestVersion;

  public RepoPackage(@NotNull String name, @Nullable String repoUrl, @Nullable String latestVersion) {
    myName = name;
    myRepoUrl = repoUrl;
    myLatestVersion = latestVersion;
  }

  @NotNull
  public String getName() {
    return myName;
  }
}
