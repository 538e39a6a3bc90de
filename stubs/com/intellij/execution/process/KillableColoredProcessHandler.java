// Stand-in for the host IDE's KillableColoredProcessHandler: an OSProcessHandler (no colors, destroy is the kill).
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class KillableColoredProcessHandler extends OSProcessHandler {
  public KillableColoredProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  public KillableColoredProcessHandler(@NotNull Process process, @Nullable String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }
}
