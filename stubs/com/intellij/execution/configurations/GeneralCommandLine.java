// Stand-in for the host IDE's GeneralCommandLine: an executable, its parameters, work dir and environment over ProcessBuilder.
package com.intellij.execution.configurations;

import com.google.common.base.Joiner;
import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GeneralCommandLine {
  private String myExePath;
  private final List<String> myParameters = new ArrayList<>();
  private File myWorkDirectory;
  private final Map<String, String> myEnvironment = new HashMap<>();
  private boolean myPassParentEnvironment = true;

  public GeneralCommandLine() {
  }

  public void setExePath(@NotNull String exePath) {
    myExePath = exePath;
  }

  public void addParameter(@NotNull String parameter) {
    myParameters.add(parameter);
  }

  public void addParameters(@NotNull String... parameters) {
    myParameters.addAll(Arrays.asList(parameters));
  }

  public void addParameters(@NotNull List<String> parameters) {
    myParameters.addAll(parameters);
  }

  public void setWorkDirectory(@Nullable File workDirectory) {
    myWorkDirectory = workDirectory;
  }

  public void setWorkDirectory(@Nullable String workDirectory) {
    myWorkDirectory = workDirectory == null ? null : new File(workDirectory);
  }

  /** The variables added to (or, without passing the parent's, making up) the process environment; mutable. */
  @NotNull
  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  public void setPassParentEnvironment(boolean passParentEnvironment) {
    myPassParentEnvironment = passParentEnvironment;
  }

  @NotNull
  private List<String> getCommandLineList() {
    List<String> command = new ArrayList<>();
    command.add(myExePath);
    command.addAll(myParameters);
    return command;
  }

  @NotNull
  public String getCommandLineString() {
    List<String> quoted = new ArrayList<>();
    for (String part : getCommandLineList()) {
      quoted.add(part != null && (part.isEmpty() || part.contains(" ")) ? '"' + part + '"' : part);
    }
    return Joiner.on(' ').useForNull("<null>").join(quoted);
  }

  @NotNull
  public Process createProcess() throws ExecutionException {
    if (myExePath == null || myExePath.isEmpty()) {
      throw new ExecutionException("Cannot start process: the executable is not specified");
    }
    if (myWorkDirectory != null && !myWorkDirectory.isDirectory()) {
      throw new ExecutionException("Cannot start process, the working directory '" + myWorkDirectory + "' does not exist");
    }
    ProcessBuilder builder = new ProcessBuilder(getCommandLineList());
    builder.directory(myWorkDirectory);
    if (!myPassParentEnvironment) {
      builder.environment().clear();
    }
    builder.environment().putAll(myEnvironment);
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot run program \"" + myExePath + "\": " + e.getMessage(), e);
    }
  }
}
