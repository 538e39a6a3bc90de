package com.jetbrains.nodejs.example;

import com.intellij.execution.DefaultRunExecutor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.File;

/**
 * Plays the host's part: opens the folder of the given .js file as a project and does what a user's "Run" on the
 * file does: the registered producer makes a Node.js run configuration from the file (through the registered
 * configuration type's factory), the Run executor runs it, and the process output and exit code are printed.
 */
public class RunExample {
  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: RunExample <file.js>");
      System.exit(2);
    }
    File jsFile = new File(args[0]).getAbsoluteFile();
    Project project = ProjectManager.getInstance().loadAndOpenProject(jsFile.getParent());

    // "Run" on the file: the registered producer makes the configuration from the file's PSI
    PsiFile psiFile = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(jsFile));
    RunnerAndConfigurationSettings settings = new ConfigurationContext(psiFile).getConfiguration();
    if (settings == null) {
      System.err.println("No run configuration can be made from " + jsFile);
      System.exit(1);
    }
    RunConfiguration configuration = settings.getConfiguration();
    configuration.checkConfiguration();
    System.out.println("Running configuration '" + configuration.getName() + "'");

    RunContentDescriptor descriptor = ProgramRunnerUtil.execute(project, settings, DefaultRunExecutor.getRunExecutorInstance());
    ProcessHandler handler = descriptor.getProcessHandler();
    handler.waitFor();
    System.out.print(descriptor.getExecutionConsole().getText());
    System.out.println("Process finished with exit code " + handler.getExitCode());
    System.exit(0);
  }
}
