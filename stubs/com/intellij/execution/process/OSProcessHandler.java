// Stand-in for the host IDE's OSProcessHandler: reads an OS process's stdout and stderr on threads, line by line.
package com.intellij.execution.process;

import com.google.common.base.Charsets;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OSProcessHandler extends ProcessHandler {
  private final Process myProcess;
  private final String myCommandLine;
  private final Charset myCharset;

  public OSProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    // Always decodes output as UTF-8; the host decodes with the command line's own charset.
    this(commandLine.createProcess(), commandLine.getCommandLineString(), Charsets.UTF_8);
  }

  public OSProcessHandler(@NotNull Process process, @Nullable String commandLine, @Nullable Charset charset) {
    myProcess = process;
    myCommandLine = commandLine;
    myCharset = charset != null ? charset : Charset.defaultCharset();
  }

  @Override
  protected void onStartNotified() {
    final Thread out = startReader(myProcess.getInputStream(), ProcessOutputTypes.STDOUT);
    final Thread err = startReader(myProcess.getErrorStream(), ProcessOutputTypes.STDERR);
    Thread waiter = new Thread(() -> {
      int exitCode;
      try {
        exitCode = myProcess.waitFor();
        out.join();
        err.join();
      }
      catch (InterruptedException e) {
        exitCode = -1;
      }
      notifyProcessTerminated(exitCode);
    }, "process waiter: " + myCommandLine);
    waiter.setDaemon(true);
    waiter.start();
  }

  @NotNull
  private Thread startReader(@NotNull InputStream stream, @NotNull Key outputType) {
    Thread thread = new Thread(() -> {
      try (Reader reader = new InputStreamReader(stream, myCharset)) {
        StringBuilder line = new StringBuilder();
        char[] buffer = new char[8192];
        int n;
        while ((n = reader.read(buffer)) > 0) {
          for (int i = 0; i < n; i++) {
            line.append(buffer[i]);
            if (buffer[i] == '\n') {
              notifyTextAvailable(line.toString(), outputType);
              line.setLength(0);
            }
          }
        }
        if (line.length() > 0) {
          notifyTextAvailable(line.toString(), outputType);
        }
      }
      catch (IOException ignored) {
        // the stream closes when the process is destroyed
      }
    }, "process reader " + outputType + ": " + myCommandLine);
    thread.setDaemon(true);
    thread.start();
    return thread;
  }

  @Override
  protected void destroyProcessImpl() {
    myProcess.destroy();
  }
}
