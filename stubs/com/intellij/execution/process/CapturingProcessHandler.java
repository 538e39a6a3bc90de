// Stand-in for the host IDE's CapturingProcessHandler: runs a process to its end and gives what it printed.
package com.intellij.execution.process;

import com.google.common.base.Charsets;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CapturingProcessHandler extends OSProcessHandler {
  private final ProcessOutput myOutput = new ProcessOutput();

  public CapturingProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    // Always decodes output as UTF-8, unlike the host, which uses the charset set on the command
    // line.
    this(commandLine.createProcess(), Charsets.UTF_8, commandLine.getCommandLineString());
  }

  public CapturingProcessHandler(@NotNull Process process, @Nullable Charset charset) {
    this(process, charset, null);
  }

  private CapturingProcessHandler(@NotNull Process process, @Nullable Charset charset, @Nullable String commandLine) {
    super(process, commandLine, charset);
    addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT) {
          myOutput.appendStdout(event.getText());
        }
        else if (outputType == ProcessOutputTypes.STDERR) {
          myOutput.appendStderr(event.getText());
        }
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        myOutput.setExitCode(event.getExitCode());
      }
    });
  }

  @NotNull
  public ProcessOutput runProcess() {
    startNotify();
    waitFor();
    return myOutput;
  }

  /** Destroys the process and marks the output timed out if it has not ended in timeoutInMilliseconds. */
  @NotNull
  public ProcessOutput runProcess(int timeoutInMilliseconds) {
    startNotify();
    if (!waitFor(timeoutInMilliseconds)) {
      myOutput.setTimeout();
      destroyProcess();
      waitFor(1000);
    }
    return myOutput;
  }
}
