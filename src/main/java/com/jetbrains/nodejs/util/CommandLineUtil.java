/*
 * Builds npm command lines and runs command lines to collect their output. createNpmCommandLine
 * decides, through isJavaScriptFile, whether npm is launched as a script of the Node.js
 * interpreter or directly, then appends the arguments and puts the interpreter's directory first
 * on PATH. executeAndGetStdout runs a line for at most two minutes and turns a timeout or a
 * non-zero exit into an ExecutionException.
 */
package com.jetbrains.nodejs.util;

import com.google.common.base.Charsets;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommandLineUtil {

  /**
   * Two minutes is 120000 ms, which fits an int.
   */
  private static final int TIMEOUT_MILLIS = (int)TimeUnit.MINUTES.toMillis(2);

  private CommandLineUtil() {
  }

  /**
   * npm run by the given Node.js interpreter when npm is a JavaScript file (npm-cli.js, or a "#!...node" script as
   * installed on Unix), otherwise npm itself. The interpreter's directory leads PATH, so scripts npm starts use it too.
   */
  @NotNull
  public static GeneralCommandLine createNpmCommandLine(@Nullable File workingDir,
                                                        @NotNull File nodeInterpreter,
                                                        @NotNull File npm,
                                                        @NotNull List<String> args) {
    GeneralCommandLine commandLine = new GeneralCommandLine();
    if (workingDir != null) {
      commandLine.setWorkDirectory(workingDir);
    }
    // For example npm given as .../npm/bin/npm-cli.js runs as 'node .../npm-cli.js <args>', while
    // a file whose name and first line don't mark it as a node script runs as itself.
    if (isJavaScriptFile(npm)) {
      commandLine.setExePath(nodeInterpreter.getAbsolutePath());
      commandLine.addParameter(npm.getAbsolutePath());
    }
    else {
      commandLine.setExePath(npm.getAbsolutePath());
    }
    for (String arg : args) {
      commandLine.addParameter(arg);
    }
    // Taking the absolute file first gives a bare name such as 'node' a parent, the current
    // directory, instead of null.
    File nodeDir = nodeInterpreter.getAbsoluteFile().getParentFile();
    if (nodeDir != null) {
      // PATH comes from this JVM's environment; for a node in /opt/node/bin on Unix it becomes
      // /opt/node/bin:<old PATH>, or just /opt/node/bin when PATH is unset.
      String path = System.getenv("PATH");
      commandLine.getEnvironment().put("PATH", path == null ? nodeDir.getAbsolutePath()
                                                            : nodeDir.getAbsolutePath() + File.pathSeparator + path);
    }
    return commandLine;
  }

  /**
   * Runs the command line and returns its stdout lines.
   *
   * @throws ExecutionException if it can't be started, times out or exits with a non-zero code
   */
  @NotNull
  public static List<String> executeAndGetStdout(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    Process process = commandLine.createProcess();
    CapturingProcessHandler processHandler = new CapturingProcessHandler(process, Charsets.UTF_8);
    ProcessOutput output = processHandler.runProcess(TIMEOUT_MILLIS);
    // The timeout is checked first, so it is reported as a timeout rather than as an exit code.
    if (output.isTimeout()) {
      throw new ExecutionException("'" + commandLine.getCommandLineString() + "' is timed out");
    }
    if (output.getExitCode() != 0) {
      throw new ExecutionException("'" + commandLine.getCommandLineString() + "' exited with code " + output.getExitCode()
                                   + ", stderr:\n" + output.getStderr());
    }
    return output.getStdoutLines();
  }

  private static boolean isJavaScriptFile(@NotNull File file) {
    String name = file.getName();
    // The name test comes first, so files with a script extension are accepted without being read.
    if (name.endsWith(".js") || name.endsWith(".cjs") || name.endsWith(".mjs")) {
      return true;
    }
    // A directory or a missing file can't be a script, so npm is then run directly.
    if (!file.isFile()) {
      return false;
    }
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charsets.UTF_8));
      try {
        String firstLine = reader.readLine();
        // A first line such as '#!/usr/bin/env node' qualifies; any '#!' line containing 'node'
        // anywhere does, while an empty file or a read error gives false.
        return firstLine != null && firstLine.startsWith("#!") && firstLine.contains("node");
      }
      finally {
        reader.close();
      }
    }
    catch (IOException e) {
      return false;
    }
  }
}
