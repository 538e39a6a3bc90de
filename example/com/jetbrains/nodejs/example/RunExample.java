package com.jetbrains.nodejs.example;

import com.intellij.execution.DefaultRunExecutor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.jetbrains.nodejs.run.NodeJSRunConfiguration;
import com.jetbrains.nodejs.run.NodeJSRunConfigurationType;

import java.io.File;

/**
 * Plays the host's part: opens the folder of the given .js file as a project, makes a Node.js run configuration for
 * the file through the registered configuration type's factory, runs it with the Run executor and prints the process
 * output and exit code.
 */
public class RunExample {
  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: RunExample <file.js>");
      System.exit(2);
    }
    File jsFile = new File(args[0]).getAbsoluteFile();
    Project project = ProjectManager.getInstance().loadAndOpenProject(jsFile.getParent());

    NodeJSRunConfigurationType type = ConfigurationTypeUtil.findConfigurationType(NodeJSRunConfigurationType.class);
    RunnerAndConfigurationSettings settings =
      RunManager.getInstance(project).createRunConfiguration(jsFile.getName(), type.getDefaultConfigurationFactory());
    NodeJSRunConfiguration configuration = (NodeJSRunConfiguration)settings.getConfiguration();
    configuration.setWorkingDir(jsFile.getParent());
    configuration.setPathToJSFile(jsFile.getName());
    configuration.checkConfiguration();

    RunContentDescriptor descriptor = ProgramRunnerUtil.execute(project, settings, DefaultRunExecutor.getRunExecutorInstance());
    ProcessHandler handler = descriptor.getProcessHandler();
    handler.waitFor();
    System.out.print(descriptor.getExecutionConsole().getText());
    System.out.println("Process finished with exit code " + handler.getExitCode());
    System.exit(0);
  }
}
