// Stand-in for the host IDE's PackageManagementService: what the packages panel asks of a package manager.
package com.intellij.webcore.packaging;

import com.intellij.util.CatchingConsumer;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PackageManagementService {

  /** Told on the dispatch thread when an install, update or uninstall starts and finishes (null: no error). */
  public interface Listener {
    void operationStarted(String packageName);

    void operationFinished(String packageName, @Nullable String errorDescription);
  }

  public abstract List<RepoPackage> getAllPackages() throws IOException;

  public abstract List<RepoPackage> reloadAllPackages() throws IOException;

  public abstract Collection<InstalledPackage> getInstalledPackages() throws IOException;

  public abstract void installPackage(RepoPackage repoPackage, @Nullable String version, boolean forceUpgrade,
                                      @Nullable String extraOptions, Listener listener, boolean installToUser);

  public abstract void uninstallPackages(List<InstalledPackage> installedPackages, Listener listener);

  public abstract void fetchPackageVersions(String packageName, CatchingConsumer<List<String>, Exception> consumer);

  public abstract void fetchPackageDetails(String packageName, CatchingConsumer<String, Exception> consumer);
}
