/*
 * Turns MochaRunSettings into a node process that runs Mocha's command-line script, with its
 * output shown in a console that has a NodeJSFilter added. The Node interpreter and the Mocha
 * package are resolved when startProcess builds the command line, not when the state is created.
 * findMochaScript is also used by MochaRunConfiguration.checkConfiguration, so the check and the
 * launch search the same bin names.
 */
package com.jetbrains.nodejs.mocha.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.jetbrains.nodejs.run.NodeJSFilter;

import java.io.File;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@code node <mocha's command-line script> --ui UI [--recursive] [--require MODULE] <test dir>} in the working dir
 * with the configuration's environment.
 */
public class MochaRunProfileState extends CommandLineState {
  /** The command-line script in the package's bin/: _mocha runs the tests in process in older packages, mocha.js in newer. */
  private static final String[] SCRIPT_NAMES = {"_mocha", "mocha.js", "mocha"};

  /**
   * The immutable settings value handed over by the configuration.
   */
  private final MochaRunSettings myRunSettings;

  public MochaRunProfileState(@NotNull ExecutionEnvironment environment, @NotNull MochaRunSettings runSettings) {
    super(environment);
    myRunSettings = runSettings;

    Project project = environment.getProject();
    // The console builder created here is the one CommandLineState uses, so node output goes
    // through NodeJSFilter.
    TextConsoleBuilder consoleBuilder = TextConsoleBuilderFactory.getInstance().createBuilder(project);
    consoleBuilder.addFilter(new NodeJSFilter(project));
    setConsoleBuilder(consoleBuilder);
  }

  @Nullable
  static File findMochaScript(@NotNull File mochaPackageDir) {
    // Tries the names in array order and returns the first regular file, so _mocha wins over
    // mocha.js and mocha when several exist. Returns null when none is found.
    for (String name : SCRIPT_NAMES) {
      File script = new File(mochaPackageDir, "bin" + File.separator + name);
      if (script.isFile()) {
        return script;
      }
    }
    return null;
  }

  @NotNull
  @Override
  protected OSProcessHandler startProcess() throws ExecutionException {
    return new KillableColoredProcessHandler(createCommandLine());
  }

  @NotNull
  private GeneralCommandLine createCommandLine() throws ExecutionException {
    // Only a null path is rejected here. Whether the path points to a file is tested in
    // checkConfiguration.
    String nodePath = MochaGlobalSettingsUtil.getNodeInterpreterPath();
    if (nodePath == null) {
      throw new ExecutionException("Path to Node executable is not specified");
    }
    String workingDir = myRunSettings.getWorkingDir();
    String mochaDir = MochaGlobalSettingsUtil.getMochaNodePackageDir(getEnvironment().getProject(), workingDir);
    // When a directory was found but holds no bin script, the message names that directory.
    File script = mochaDir != null ? findMochaScript(new File(mochaDir)) : null;
    if (script == null) {
      throw new ExecutionException("Mocha package is not found" + (mochaDir != null ? " in " + mochaDir : ""));
    }

    GeneralCommandLine commandLine = new GeneralCommandLine();
    commandLine.setExePath(nodePath);
    // An empty working dir sets no work directory at all.
    if (!workingDir.isEmpty()) {
      commandLine.setWorkDirectory(workingDir);
    }
    commandLine.addParameter(script.getAbsolutePath());
    commandLine.addParameter("--ui");
    // The enum name is lower-cased with a fixed locale, for example BDD becomes bdd. A default
    // locale could change letters such as I.
    commandLine.addParameter(myRunSettings.getUI().name().toLowerCase(Locale.ENGLISH));
    if (myRunSettings.isRecursive()) {
      commandLine.addParameter("--recursive");
    }
    if (!myRunSettings.getRequiredModule().isEmpty()) {
      commandLine.addParameter("--require");
      commandLine.addParameter(myRunSettings.getRequiredModule());
    }
    // The test dir path goes last and unchanged. A relative path resolves against the working
    // directory set above.
    commandLine.addParameter(myRunSettings.getTestDirPath());

    // The configured variables are added to the command line's own map. The pass-parent flag then
    // decides whether the IDE's environment is inherited as well.
    commandLine.getEnvironment().putAll(myRunSettings.getEnv());
    commandLine.setPassParentEnvironment(myRunSettings.isPassParentEnv());
    return commandLine;
  }
}
