/*
 * Contract for configurations run by BaseNodeJsRunner: they supply the debug host and port, a file
 * finder for the debug process, and the state that launches the program on the given port.
 */
package com.jetbrains.nodejs.debug;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface NodeJSDebuggableConfiguration extends RunConfiguration {
  String getHost();

  int computeDebugPort() throws ExecutionException;

  @NotNull
  NodeJSFileFinder createFileFinder();

  @Nullable
  RunProfileState createState(@NotNull ExecutionEnvironment environment, int debugPort) throws ExecutionException;
}
