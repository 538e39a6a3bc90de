// Stand-in for the host IDE's XDebugSession: one debug run, holding its debug process and run content.
package com.intellij.xdebugger;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class XDebugSession {
  private final ExecutionEnvironment myEnvironment;
  private XDebugProcess myDebugProcess;
  private RunContentDescriptor myDescriptor;

  XDebugSession(@NotNull ExecutionEnvironment environment) {
    myEnvironment = environment;
  }

  void init(@NotNull XDebugProcess process) {
    myDebugProcess = process;
    // This stub only builds the run content descriptor, while the IDE's session also shows it in
    // the Debug tool window.
    myDescriptor = new RunContentDescriptor(process.createConsole(), process.getProcessHandler());
    process.sessionInitialized();
  }

  @NotNull
  public Project getProject() {
    return myEnvironment.getProject();
  }

  @NotNull
  public RunProfile getRunProfile() {
    return myEnvironment.getRunProfile();
  }

  public RunContentDescriptor getRunContentDescriptor() {
    return myDescriptor;
  }

  public XDebugProcess getDebugProcess() {
    return myDebugProcess;
  }
}
