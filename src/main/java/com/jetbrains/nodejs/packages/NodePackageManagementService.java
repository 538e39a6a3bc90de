/*
 * Runs npm for the IDE's package manager: it lists the registry and installed Node packages and
 * installs, updates and uninstalls them. All npm calls are built from the one NodeSettings made
 * from the interpreter path, and registry details come asynchronously through the
 * NodePackageInfoManager that shares those settings. Install and uninstall work runs on a pooled
 * thread and blocks there until npm exits. The listener is told of start and finish through
 * invokeLater on the dispatch thread, and each finish also triggers an asynchronous local file
 * system refresh.
 */
package com.jetbrains.nodejs.packages;

import com.google.common.base.Charsets;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.CatchingConsumer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.packaging.InstalledPackage;
import com.intellij.webcore.packaging.PackageManagementService;
import com.intellij.webcore.packaging.PackageManagementServiceEx;
import com.intellij.webcore.packaging.RepoPackage;
import com.jetbrains.nodejs.util.CommandLineUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodePackageManagementService extends PackageManagementServiceEx {

  private static final Logger LOG = Logger.getInstance(NodePackageManagementService.class);

  private final Project myProject;
  /**
   * Set only in the constructor. The same instance is passed to myManager and read for the
   * interpreter and npm paths on every command line.
   */
  private NodeSettings myNodeSettings;
  private final NodePackageInfoManager myManager;

  public NodePackageManagementService(@NotNull Project project, @NotNull String interpreterPath) {
    myProject = project;
    myNodeSettings = new NodeSettings(interpreterPath);
    myManager = new NodePackageInfoManager(myNodeSettings);
  }

  @Override
  public List<RepoPackage> getAllPackages() throws IOException {
    NodePackageListProvider provider = new NodePackageListProvider();
    List<RepoPackage> list = provider.provide(myNodeSettings);
    // A null list from the provider is turned into an empty list, so callers never receive null
    // here.
    return list == null ? Collections.<RepoPackage>emptyList() : list;
  }

  @Override
  public List<RepoPackage> reloadAllPackages() throws IOException {
    // Nothing is cached in this class, so a reload is the same fresh fetch as getAllPackages.
    return getAllPackages();
  }

  @Override
  public Collection<InstalledPackage> getInstalledPackages() throws IOException {
    NodeInstalledPackagesProvider provider = NodeInstalledPackagesProvider.getInstance();
    VirtualFile dir = myProject.getBaseDir();
    File ioDir = null;
    // If the project has no usable base directory, ioDir stays null and is passed on as null to
    // the provider.
    if (dir != null && dir.isValid() && dir.isDirectory()) {
      ioDir = new File(dir.getPath());
    }
    Collection<NodeInstalledPackage> nodePackages = provider.listInstalledPackages(ioDir, myNodeSettings);
    NodeInstalledPackage[] array = nodePackages.toArray(new NodeInstalledPackage[nodePackages.size()]);
    Arrays.sort(array, new Comparator<NodeInstalledPackage>() {
      @Override
      public int compare(NodeInstalledPackage p1, NodeInstalledPackage p2) {
        // Local packages come before global ones, and names break ties. For example, local "b",
        // global "a" and local "a" sort as local "a", local "b", global "a".
        if (p1.isGlobal() != p2.isGlobal()) {
          return p1.isGlobal() ? 1 : -1;
        }
        return p1.getName().compareTo(p2.getName());
      }
    });
    // Returns a fixed-size list view backed by the sorted array, so callers cannot add or remove
    // elements.
    return Arrays.<InstalledPackage>asList(array);
  }

  @Override
  public void installPackage(RepoPackage repoPackage, @Nullable String version, boolean forceUpgrade, @Nullable String extraOptions,
                             PackageManagementService.Listener listener, boolean installToUser) {
    final VirtualFile baseDir = myProject.getBaseDir();
    // Without a base directory the call returns quietly, and the listener gets neither a start nor
    // a finish event.
    if (baseDir == null) {
      return;
    }
    installPackage(repoPackage.getName(), version, new File(baseDir.getPath()), listener, extraOptions);
  }

  private void installPackage(@NotNull final String packageName,
                              @Nullable final String version,
                              @NotNull final File workingDir,
                              @NotNull final PackageManagementService.Listener listener,
                              @Nullable final String extraOptions) {
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      @Override
      public void run() {
        String packageAndVersion = packageName;
        if (version != null) {
          packageAndVersion += "@" + version;
        }
        final List<String> args = ContainerUtil.newArrayList("install", packageAndVersion);
        if (extraOptions != null) {
          // Extra options are split on runs of spaces into separate arguments. For example,
          // "--save  --verbose" adds "--save" and "--verbose" after the spec.
          Collections.addAll(args, extraOptions.split(" +"));
        }
        GeneralCommandLine commandLine =
          CommandLineUtil.createNpmCommandLine(workingDir, new File(myNodeSettings.getInterpreterPath()), new File(myNodeSettings.getGuessedNpmExePath()), args);
        // A null error message after the run means success, and that null value is what
        // operationFinished receives.
        final Ref<String> errorMessageRef = Ref.create();
        try {
          // ModalityState.any lets the start event be delivered even while a modal dialog is
          // showing.
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              listener.operationStarted(packageName);
            }
          }, ModalityState.any());

          Process process = commandLine.createProcess();
          CapturingProcessHandler processHandler = new CapturingProcessHandler(process, Charsets.UTF_8);
          // runProcess blocks this pooled thread until npm exits and captures stdout and stderr as
          // UTF-8.
          ProcessOutput output = processHandler.runProcess();
          // For installs, only a non-zero exit code marks failure; output on stderr alone does
          // not.
          if (output.getExitCode() != 0) {
            errorMessageRef.set(formatErrorMessage(commandLine, output));
          }
        }
        catch (ExecutionException e) {
          errorMessageRef.set(e.getMessage());
        }
        finally {
          // Because this is in finally, the listener always gets operationFinished once per
          // install, even when an unchecked exception escapes.
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              listener.operationFinished(packageName, errorMessageRef.get());
              scheduleFileSystemRefresh();
            }
          }, ModalityState.any());
        }
      }
    });
  }

  private static void scheduleFileSystemRefresh() {
    // Fails outside the dispatch thread, which is why both callers invoke it from inside an
    // invokeLater runnable.
    ApplicationManager.getApplication().assertIsDispatchThread();
    // The argument true makes the refresh asynchronous, so the dispatch thread is not held while
    // the file system is rescanned.
    LocalFileSystem.getInstance().refresh(true);
  }

  @Override
  public void uninstallPackages(final List<InstalledPackage> installedPackages, final PackageManagementService.Listener listener) {
    final VirtualFile baseDir = myProject.getBaseDir();
    if (baseDir == null) {
      return;
    }
    // Packages are uninstalled one after another on a single pooled thread, and each one starts
    // its own npm process. Packages that are not NodeInstalledPackage instances are skipped
    // without any listener events.
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      public void run() {

        for (InstalledPackage installedPackage : installedPackages) {
          NodeInstalledPackage nodeInstalledPackage = ObjectUtils.tryCast(installedPackage, NodeInstalledPackage.class);
          if (nodeInstalledPackage != null) {
            uninstallPackage(nodeInstalledPackage, listener);
          }
        }
      }
    });
  }

  private void uninstallPackage(@NotNull final NodeInstalledPackage installedPackage,
                                @NotNull final PackageManagementService.Listener listener) {
    // npm runs in the parent of the package's source root. For example, a package rooted at
    // /p/node_modules/foo runs in /p/node_modules.
    File workingDir = installedPackage.getSourceRootDir().getParentFile();
    if (workingDir == null) {
      // This early return only logs, so the listener never hears about this package.
      LOG.warn("Can't determine working dir for " + installedPackage.getSourceRootDir().getAbsolutePath());
      return;
    }

    List<String> arguments = ContainerUtil.newArrayList();
    if (installedPackage.isGlobal()) {
      // For a global package the arguments become "-g", "uninstall", name. For a local one they
      // are "uninstall", name.
      arguments.add("-g");
    }
    arguments.add("uninstall");
    arguments.add(installedPackage.getName());
    GeneralCommandLine commandLine =
      CommandLineUtil.createNpmCommandLine(workingDir, new File(myNodeSettings.getInterpreterPath()), new File(myNodeSettings.getGuessedNpmExePath()), arguments);
    final Ref<String> errorMessageRef = Ref.create();
    try {
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        @Override
        public void run() {
          listener.operationStarted(installedPackage.getName());
        }
      }, ModalityState.any());

      Process process = commandLine.createProcess();
      CapturingProcessHandler processHandler = new CapturingProcessHandler(process, Charsets.UTF_8);
      ProcessOutput output = processHandler.runProcess();
      // As with install, only a non-zero exit code is a failure: npm warns on stderr as well.
      if (output.getExitCode() != 0) {
        errorMessageRef.set(formatErrorMessage(commandLine, output));
      }
    }
    catch (ExecutionException e) {
      errorMessageRef.set(e.getMessage());
    }
    finally {
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        @Override
        public void run() {
          listener.operationFinished(installedPackage.getName(), errorMessageRef.get());
          scheduleFileSystemRefresh();
        }
      }, ModalityState.any());
    }
  }

  /**
   * Builds a newline-led message: the command line, then "Exit code: N", then stderr and stdout
   * sections. Each output section appears only when that stream is non-empty.
   */
  private static String formatErrorMessage(@NotNull GeneralCommandLine commandLine, @NotNull ProcessOutput output) {
    StringBuilder buf = new StringBuilder("\n");
    buf.append(commandLine.getCommandLineString());
    buf.append("\n\n");
    buf.append("Exit code: ").append(output.getExitCode());
    if (output.getStderr().length() > 0) {
      buf.append("\n\n");
      buf.append("Standard error:\n").append(output.getStderr());
    }
    if (output.getStdout().length() > 0) {
      buf.append("\n\n");
      buf.append("Standard output:\n").append(output.getStdout());
    }
    return buf.toString();
  }

  @Override
  public void fetchPackageVersions(String packageName, final CatchingConsumer<List<String>, Exception> consumer) {
    // The result arrives asynchronously. If the info is null and no exception occurs, the consumer
    // is never called.
    myManager.fetchPackageInfo(new NodePackageInfoManager.PackageInfoConsumer(packageName) {
      @Override
      public void onPackageInfo(@Nullable NodePackageInfo packageInfo) {
        if (packageInfo != null) {
          consumer.consume(packageInfo.getVersions());
        }
      }
      @Override
      public void onException(@NotNull Exception e) {
        consumer.consume(e);
      }
    });
  }

  @Override
  public void fetchPackageDetails(String packageName, final CatchingConsumer<String, Exception> consumer) {
    myManager.fetchPackageInfo(new NodePackageInfoManager.PackageInfoConsumer(packageName) {
      @Override
      public void onPackageInfo(@Nullable NodePackageInfo packageInfo) {
        if (packageInfo != null) {
          // The consumer receives the HTML description that the package info produces.
          consumer.consume(packageInfo.formatHtmlDescription());
        }
      }
      @Override
      public void onException(@NotNull Exception e) {
        consumer.consume(e);
      }
    });
  }

  @Override
  public void updatePackage(@NotNull InstalledPackage installedPackage,
                            @Nullable String version,
                            @NotNull PackageManagementService.Listener listener) {
    // Packages that are not Node packages are ignored, and the listener gets no callback for them.
    NodeInstalledPackage nodeInstalledPackage = ObjectUtils.tryCast(installedPackage, NodeInstalledPackage.class);
    if (nodeInstalledPackage == null) {
      return;
    }
    File workingDir = nodeInstalledPackage.getSourceRootDir().getParentFile();
    if (workingDir == null) {
      LOG.warn("Can't determine working dir for " + nodeInstalledPackage.getSourceRootDir().getAbsolutePath());
      return;
    }
    // An update is an install of the same name in the package's parent directory, with no extra
    // options. A null version installs the name without an @ suffix.
    installPackage(installedPackage.getName(), version, workingDir, listener, null);
  }

  @Override
  public boolean shouldFetchLatestVersionsForOnlyInstalledPackages() {
    // Tells the packaging framework to fetch latest versions only for installed packages, not for
    // the whole registry list.
    return true;
  }

  @Override
  public void fetchLatestVersion(@NotNull String packageName, @NotNull final CatchingConsumer<String, Exception> consumer) {
    myManager.fetchPackageInfo(new NodePackageInfoManager.PackageInfoConsumer(packageName, false) {
      @Override
      public void onPackageInfo(@Nullable NodePackageInfo packageInfo) {
        if (packageInfo != null) {
          consumer.consume(packageInfo.getLatestVersion());
        }
        else {
          // Unlike the other fetch methods, a missing package info still reaches the consumer
          // here, as null. The cast picks the String overload of consume over the Exception one.
          consumer.consume((String)null);
        }
      }
      @Override
      public void onException(@NotNull Exception e) {
        consumer.consume(e);
      }
    });
  }
}
