// Stand-in for the host IDE's PackageManagementServiceEx: a package manager that also updates packages and gives latest versions.
package com.intellij.webcore.packaging;

import com.intellij.util.CatchingConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PackageManagementServiceEx extends PackageManagementService {

  public abstract void updatePackage(@NotNull InstalledPackage installedPackage, @Nullable String version, @NotNull Listener listener);

  public abstract boolean shouldFetchLatestVersionsForOnlyInstalledPackages();

  public abstract void fetchLatestVersion(@NotNull String packageName, @NotNull CatchingConsumer<String, Exception> consumer);
}
