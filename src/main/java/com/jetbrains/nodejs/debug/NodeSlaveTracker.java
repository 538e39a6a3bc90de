/*
 * Watches a master Node.js process's stderr for lines announcing a debugger port and, for each
 * port other than the master's own, creates and runs a remote-debug configuration that targets
 * that port. startTracking attaches the listener once; after that, each matching line queues
 * debugSlave on the application thread through invokeLater. Slave ids come from a counter advanced
 * in those queued runnables, so names run master " slave #1", "#2", and so on, in the order the
 * runnables execute.
 */
package com.jetbrains.nodejs.debug;

import com.intellij.execution.Executor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public class NodeSlaveTracker {
  private static final String NEW_SLAVE_PREFIX = "Debugger listening on port ";
  private final Project myProject;
  private final ProcessHandler myMasterProcessHandler;
  private final int myMasterDebugPort;
  private final String myMasterName;
  private final Executor myDebugExecutor;

  /**
   * Read and incremented only inside the invokeLater runnable, so every access runs on the same
   * application thread.
   */
  private int mySlaveId = 1; // 1-based

  public NodeSlaveTracker(@NotNull Project project, @NotNull ProcessHandler masterProcessHandler, int masterDebugPort, String masterName, @NotNull Executor debugExecutor) {
    myProject = project;
    myMasterProcessHandler = masterProcessHandler;
    myMasterDebugPort = masterDebugPort;
    myMasterName = masterName;
    myDebugExecutor = debugExecutor;
  }

  public void startTracking() {
    myMasterProcessHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDERR) {
          String text = event.getText();
          // The match ignores case, and the text of a single output event must begin with the
          // prefix.
          if (StringUtil.startsWithIgnoreCase(text, NEW_SLAVE_PREFIX)) {
            // For "Debugger listening on port 5859\n" this leaves "5859\n".
            final String newDebugPortStr = text.substring(NEW_SLAVE_PREFIX.length());
            // Only a trailing "\n" is removed; any other leftover text makes parseInt throw, and
            // the line is ignored.
            final String trimmedDebugPortStr = StringUtil.trimEnd(newDebugPortStr, "\n");
            try {
              final int newDebugPort = Integer.parseInt(trimmedDebugPortStr);
              // The master's own announcement, for example 5858 when the master port is 5858, is
              // skipped; 5859 would start slave #1.
              if (myMasterDebugPort != newDebugPort) {
                // ModalityState.any lets the runnable run even while a modal dialog is open.
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                  @Override
                  public void run() {
                    // The id is read when the runnable runs, not when the line arrived, and it
                    // advances even if debugSlave returns early.
                    debugSlave(newDebugPort, mySlaveId);
                    mySlaveId++;
                  }
                }, ModalityState.any());
              }
            }
            catch (NumberFormatException ignored) {
            }

          }
        }
      }
    });
  }

  private void debugSlave(int debugPort, int slaveId) {
    final NodeJSRemoteDebugConfigurationType configurationType = NodeJSRemoteDebugConfigurationType.getInstance();
    if (configurationType == null) return;
    ConfigurationFactory configurationFactory = configurationType.getDefaultConfigurationFactory();
    // Created with an empty name, which setName replaces below.
    RunnerAndConfigurationSettings runnerSettings = RunManager.getInstance(myProject).createRunConfiguration("", configurationFactory);
    NodeJSRemoteDebugConfiguration configuration = (NodeJSRemoteDebugConfiguration)runnerSettings.getConfiguration();
    configuration.setHost("127.0.0.1");
    configuration.setPort(debugPort);
    // For a master named "app" and slave id 2, the name is "app slave #2".
    configuration.setName(myMasterName + " slave #" + slaveId);
    configuration.setNodeWorkerProcess(true);

    // Runs the new configuration with the same executor that was given for the master.
    ProgramRunnerUtil.executeConfiguration(myProject, runnerSettings, myDebugExecutor);
  }
}
