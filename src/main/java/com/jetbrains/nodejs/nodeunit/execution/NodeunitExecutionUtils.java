/*
 * Helpers for running Nodeunit tests: one builds the test-results console for a launched process,
 * the other validates settings before launch. createConsole expects the environment's run profile
 * to be a NodeunitRunConfiguration and ties the console's lifetime to the project.
 * checkConfiguration throws on the first invalid setting, checking the node path, the module
 * directory, the working directory and then the test target, in that order.
 */
package com.jetbrains.nodejs.nodeunit.execution;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.testIntegration.TestLocationProvider;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class NodeunitExecutionUtils {

    private NodeunitExecutionUtils() {
      // prevents instantiation
    }

    public static ConsoleView createConsole(@NotNull final Project project,
                                            @NotNull final ProcessHandler processHandler,
                                            @NotNull final ExecutionEnvironment env,
                                            final Executor executor,
                                            @NotNull final TestLocationProvider locationProvider) {
        // The cast throws ClassCastException for any other run profile, so callers must pass an
        // environment built from a Nodeunit configuration.
        final NodeunitRunConfiguration runConfiguration = (NodeunitRunConfiguration) env.getRunProfile();
        // Nodeunit is the framework name used both for these properties and for the console
        // created below.
        final TestConsoleProperties testConsoleProperties = new SMTRunnerConsoleProperties(runConfiguration, "Nodeunit", executor);
        final ConsoleView testsOutputConsoleView =
                SMTestRunnerConnectionUtil.createConsoleWithCustomLocator("Nodeunit", testConsoleProperties, env, locationProvider);
        // Attaching connects the console to the process output and termination events.
        testsOutputConsoleView.attachToProcess(processHandler);
        // Registering with the project disposes the console when the project is disposed, if it
        // was not disposed earlier.
        Disposer.register(project, (Disposable) testsOutputConsoleView);
        return testsOutputConsoleView;
    }

    public static void checkConfiguration(@NotNull final NodeunitSettings settings)
            throws RuntimeConfigurationException {

        final File nodeFile = new File(settings.getNodePath());

        // A directory, a missing path or a non-executable file at the node path all fail here.
        if (!nodeFile.isFile() || !nodeFile.canExecute()) {
            throw new RuntimeConfigurationError("Please specify an executable file as Node path.");
        }
        final String nodeunitModuleDirPath = settings.getNodeunitModuleDir();
        // A bare "." is refused up front because it would resolve to the JVM's current directory
        // and pass the isDirectory check below.
        if (nodeunitModuleDirPath.isEmpty() || ".".equals(nodeunitModuleDirPath)) {
            throw new RuntimeConfigurationError("Please specify nodeunit module directory correctly.");
        }
        final File nodeunitModuleDir = new File(nodeunitModuleDirPath);
        if (!nodeunitModuleDir.isDirectory()) {
            throw new RuntimeConfigurationError("Please specify nodeunit module directory correctly.");
        }
        final String workingDirectoryStr = settings.getWorkingDirectory();
        // Same rule as the module directory: empty or "." is refused before checking that the path
        // is an existing directory.
        if (workingDirectoryStr.isEmpty() || ".".equals(workingDirectoryStr)) {
            throw new RuntimeConfigurationError("Please specify working directory correctly.");
        }
        final File workingDirectory = new File(workingDirectoryStr);
        if (!workingDirectory.isDirectory()) {
            throw new RuntimeConfigurationError("Please specify working directory correctly.");
        }
        // Only the DIRECTORY type checks a test directory; every other test type is validated as a
        // single JavaScript file.
        if (settings.getTestType() == NodeunitTestType.DIRECTORY) {
            if (settings.getDirectory().isEmpty()) {
                throw new RuntimeConfigurationError("Please specify nonempty test directory.");
            }
            // The test directory is resolved against the working directory, so a value of test
            // means workingDir/test.
            final File testDirectory = new File(workingDirectory, settings.getDirectory());
            if (!testDirectory.isDirectory()) {
                throw new RuntimeConfigurationError("Please specify test directory correctly.");
            }
        } else {
            // There is no explicit empty check here: an empty file name resolves to the working
            // directory itself, which isFile rejects.
            final File jsTestFile = new File(workingDirectory, settings.getJsFile());
            if (!jsTestFile.isFile()) {
                throw new RuntimeConfigurationError("Please specify JavaScript test file correctly.");
            }
        }
    }

}
