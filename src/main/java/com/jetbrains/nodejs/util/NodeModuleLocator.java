/*
 * Finds the folder of a named Node module by running the node executable with a bundled script,
 * then reading the single line it prints. locateModuleDir first checks a cache keyed by the node
 * path and working directory, and otherwise calls find. find tries the working directory first,
 * then folders derived from where an optional shell command lives. The script text is read once
 * from a class resource and held by a singleton.
 */
package com.jetbrains.nodejs.util;

import com.google.common.base.Charsets;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeModuleLocator {

  private static final Logger LOG = Logger.getInstance(NodeModuleLocator.class);
  private static final int MAX_CACHE_SIZE = 10;
  private static final int NORMAL_CACHE_SIZE = 5;
  private final String myNodeModuleName;
  private final String myShellCommand;
  /**
   * Values are wrapped in Ref so that a failed lookup, a null folder, is cached too and is not
   * retried for the same pair.
   */
  private final ConcurrentMap<Pair<File, File>, Ref<File>> myCache;

  public NodeModuleLocator(@NotNull String nodeModuleName,
                           @Nullable String shellCommand) {
    myNodeModuleName = nodeModuleName;
    myShellCommand = shellCommand;
    myCache = ContainerUtil.newConcurrentMap();
  }

  /**
   * Locates node module folder.
   * If module wasn't found, <code>null</code> is returned.
   *
   * @param executableNodePath absolute path to node executable
   * @param workingDirectory current working directory
   *
   * @return path to module folder or <code>null</code>
   */
  @Nullable
  public File locateModuleDir(@NotNull File executableNodePath, @NotNull File workingDirectory) {
    Pair<File, File> key = Pair.create(executableNodePath, workingDirectory);
    Ref<File> moduleDirRef = myCache.get(key);

    // A non-null Ref means this pair was looked up before, even when the stored folder is null.
    if (moduleDirRef != null) {
      return moduleDirRef.get();
    }

    long startTime = System.nanoTime();

    File moduleDir = find(executableNodePath, workingDirectory);

    double durationMs = (System.nanoTime() - startTime) / 1.0E6;
    LOG.info(String.format("finding '%s' took %.2f ms", myNodeModuleName, durationMs));

    // Once the cache holds MAX_CACHE_SIZE entries, entries are removed in key-iteration order
    // until fewer than NORMAL_CACHE_SIZE remain. For example, 10 entries drop to 4, and the put
    // below makes 5.
    if (myCache.size() >= MAX_CACHE_SIZE) {
      // The lock only keeps evicting threads from running together; get and put elsewhere do not
      // take it.
      synchronized (myCache) {
        for (Iterator<Pair<File, File>> iterator = myCache.keySet().iterator(); myCache.size() >= NORMAL_CACHE_SIZE && iterator.hasNext(); ) {
          Pair<File, File> keyToRemove = iterator.next();
          myCache.remove(keyToRemove);
        }
      }
    }

    myCache.put(key, Ref.create(moduleDir));
    return moduleDir;
  }

  @Nullable
  private File find(@NotNull File executableNodePath, @NotNull File workingDirectory) {
    // A path that is not an executable file gives null without starting a process.
    if (!executableNodePath.isFile() || !executableNodePath.canExecute()) return null;
    File path = lookupModuleFromDir(executableNodePath, workingDirectory);
    if (path != null) return path;

    if (myShellCommand != null) {
      List<File> dirs = collectDirsFromShellCommand(workingDirectory, myShellCommand);
      for (File dir : dirs) {
        path = lookupModuleFromDir(executableNodePath, dir);
        if (path != null) return path;
      }
    }
    // When this line is reached every attempt has failed, so path is null.
    return path;
  }

  @NotNull
  private static List<File> collectDirsFromShellCommand(@NotNull File workingDirectory, @NotNull String shellCommand) {
    // A command is looked up in the working directory first, and only then on PATH.
    File exeShellCommand = findExecutableFileInPath(shellCommand, workingDirectory);
    if (exeShellCommand == null) {
      return Collections.emptyList();
    }

    File commandDir = exeShellCommand.getParentFile();
    List<File> dirs = ContainerUtil.newArrayList();
    if (commandDir == null) return dirs;

    try {
      File canonicalCommandDir = commandDir.getCanonicalFile();
      if (canonicalCommandDir != null) {
        // commandDir is added only if it can be canonicalized; the canonical form itself is not
        // what gets added.
        dirs.add(commandDir);
      }
    }
    catch (IOException e) {
      LOG.warn(exeShellCommand.getAbsolutePath() + ".getCanonicalFile() failed", e);
    }

    // Also tries lib/node_modules next to the command's folder, e.g. a command in /usr/local/bin
    // gives /usr/local/bin/../lib/node_modules.
    File nodeModulesDir = new File(commandDir, "../lib/node_modules");
    if (nodeModulesDir.isDirectory()) {
      dirs.add(nodeModulesDir);
    }
    return dirs;
  }

  @Nullable
  private static File findExecutableFileInPath(@NotNull String shellCommand, @NotNull File workingDirectory) {
    File file = new File(workingDirectory, shellCommand);
    if (file.isFile() && file.canExecute()) {
      return file;
    }
    return PathEnvironmentVariableUtil.findInPath(shellCommand);
  }

  @NotNull
  private GeneralCommandLine createNodeCommandLine(@NotNull File executableNodePath, @NotNull File workingDirectory) {
    GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.setWorkDirectory(workingDirectory);
    commandLine.setExePath(executableNodePath.getAbsolutePath());
    commandLine.addParameter("-e");
    // The resolver script runs inline through -e, and the placeholder and the module name follow
    // it as extra arguments.
    commandLine.addParameter(NodeResolveCodeProvider.getInstance().getCode());
    commandLine.addParameter("<fake js file>");
    commandLine.addParameter(myNodeModuleName);
    return commandLine;
  }

  @Nullable
  private File lookupModuleFromDir(@NotNull File executableNodePath, @NotNull File workingDirectory) {
    GeneralCommandLine commandLine = createNodeCommandLine(executableNodePath, workingDirectory);
    Process process;
    try {
      process = commandLine.createProcess();
    }
    catch (ExecutionException e) {
      LOG.warn(e);
      return null;
    }

    CapturingProcessHandler processHandler = new CapturingProcessHandler(process, Charsets.UTF_8);
    // Blocks for at most 5000 ms while capturing stdout and stderr as UTF-8.
    ProcessOutput output = processHandler.runProcess(5000);

    // A lookup succeeds only with exit code 0, empty stderr, exactly one stdout line, and that
    // line naming an existing folder; anything else gives null.
    if (output.getExitCode() != 0) {
      return null;
    }

    if (!output.getStderr().isEmpty()) {
      return null;
    }

    List<String> lines = output.getStdoutLines();
    if (lines.size() != 1) {
      return null;
    }
    else {
      File file = new File(lines.get(0));
      if (file.isDirectory()) {
        return file;
      }
      return null;
    }
  }

  private static class NodeResolveCodeProvider {
    private static final NodeResolveCodeProvider INSTANCE = new NodeResolveCodeProvider();
    private final String myCode;

    private NodeResolveCodeProvider() {
      String relativeName = "require_resolve_module.js";
      try {
        // The resource name is relative, so it is resolved within this class's package.
        Reader reader = new InputStreamReader(NodeModuleLocator.class.getResourceAsStream(relativeName), Charsets.UTF_8);
        myCode = FileUtil.loadTextAndClose(reader);
      }
      catch (IOException e) {
        // Thrown from the constructor that builds the static INSTANCE, so a missing resource makes
        // the first getInstance call fail with an initializer error.
        throw new RuntimeException("Can't read " + relativeName);
      }
    }

    @NotNull
    public String getCode() {
      return myCode;
    }

    public static NodeResolveCodeProvider getInstance() {
      return INSTANCE;
    }
  }
}
