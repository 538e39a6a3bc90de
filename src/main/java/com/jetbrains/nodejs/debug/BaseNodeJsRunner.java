/*
 * Starts a Node.js debug run. doExecute saves open documents, builds the debug socket address from
 * the run profile, launches the program through createExecution, and then opens an IDE debugger
 * session whose process connects to that address. The address is computed once and shared by both
 * sides: its port goes to createState so the launched program listens there, and the debug
 * process's connection opens the same address. Subclasses may override createExecution, and a null
 * result is passed to the debug process as its execution result.
 */
package com.jetbrains.nodejs.debug;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.GenericProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;

import java.net.InetSocketAddress;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseNodeJsRunner extends GenericProgramRunner {
  @Override
  protected final RunContentDescriptor doExecute(@NotNull Project project,
                                                 @NotNull RunProfileState state,
                                                 @Nullable RunContentDescriptor contentToReuse,
                                                 @NotNull ExecutionEnvironment env) throws ExecutionException {
    // Saves edited files to disk before launching, so the Node.js process runs the text the editor
    // shows.
    FileDocumentManager.getInstance().saveAllDocuments();

    // The cast requires every run profile handed to this runner to implement
    // NodeJSDebuggableConfiguration; any other profile fails here with a ClassCastException.
    NodeJSDebuggableConfiguration runConfiguration = (NodeJSDebuggableConfiguration)env.getRunProfile();
    // computeDebugPort may throw ExecutionException, which aborts the run before anything is
    // launched or any session opens.
    final InetSocketAddress socketAddress = new InetSocketAddress(runConfiguration.getHost(), runConfiguration.computeDebugPort());
    final ExecutionResult executionResult = createExecution(project, env, runConfiguration, socketAddress);
    final NodeJSFileFinder fileFinder = runConfiguration.createFileFinder();
    // The debug process is created before connection.open, so the disconnect listener it registers
    // on the connection is in place before the socket opens.
    final XDebugSession debugSession = XDebuggerManager.getInstance(project).startSession(this, env, contentToReuse, new XDebugProcessStarter() {
      @NotNull
      @Override
      public XDebugProcess start(@NotNull XDebugSession session) {
        NodeJSConnection connection = new NodeJSConnection();
        NodeJSDebugProcess process = new NodeJSDebugProcess(session, connection, executionResult, fileFinder, env.getExecutor());
        connection.open(socketAddress);
        return process;
      }
    });
    return debugSession.getRunContentDescriptor();
  }

  @Nullable
  protected ExecutionResult createExecution(@NotNull Project project,
                                            @NotNull ExecutionEnvironment env,
                                            @NotNull NodeJSDebuggableConfiguration runConfiguration,
                                            @NotNull InetSocketAddress socketAddress) throws ExecutionException {
    // The port from the shared socket address is passed on so the program listens where the
    // debugger connects; a null state yields a null result.
    RunProfileState state = runConfiguration.createState(env, socketAddress.getPort());
    return state == null ? null : state.execute(env.getExecutor(), this);
  }
}
