// Stand-in for the host IDE's ProcessOutput: a finished process's stdout, stderr, exit code and time-out flag.
package com.intellij.execution.process;

import com.google.common.base.Splitter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ProcessOutput {
  private final StringBuffer myStdout = new StringBuffer();
  private final StringBuffer myStderr = new StringBuffer();
  private volatile int myExitCode = -1;
  private volatile boolean myTimeout;

  public void appendStdout(String text) {
    myStdout.append(text);
  }

  public void appendStderr(String text) {
    myStderr.append(text);
  }

  @NotNull
  public String getStdout() {
    return myStdout.toString();
  }

  @NotNull
  public String getStderr() {
    return myStderr.toString();
  }

  /** The non-empty lines of stdout, without line breaks. */
  @NotNull
  public List<String> getStdoutLines() {
    return Splitter.onPattern("\r?\n").omitEmptyStrings().splitToList(getStdout());
  }

  public int getExitCode() {
    return myExitCode;
  }

  public void setExitCode(int exitCode) {
    myExitCode = exitCode;
  }

  public boolean isTimeout() {
    return myTimeout;
  }

  public void setTimeout() {
    myTimeout = true;
  }
}
