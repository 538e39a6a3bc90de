/*
 * Holds one Mocha run configuration's settings as a single immutable MochaRunSettings value,
 * checks them before a run, and saves them to XML attributes and reads them back. getState gives
 * the current value to MochaRunProfileState, which builds the node command line from it.
 * checkConfiguration tests four things in order: a Node interpreter file, an absolute existing
 * working directory, a Mocha package with a bin script, and an existing test directory. It stops
 * at the first failure. Paths are stored with forward slashes, and an empty required module or
 * environment is not written.
 */
package com.jetbrains.nodejs.mocha.execution;

import com.intellij.execution.Executor;
import com.intellij.execution.configuration.EnvironmentVariablesComponent;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.nodejs.mocha.MochaUI;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MochaRunConfiguration extends RunConfigurationBase {
  /**
   * These attribute names are the keys in the saved XML element. A renamed key reads back from
   * older saved elements as missing, so that setting falls back to its default.
   */
  private static final String WORKING_DIR = "working-dir";
  private static final String TEST_DIR = "test-dir";
  private static final String PASS_PARENT_ENV = "pass-parent-env";
  private static final String UI = "ui";
  private static final String RECURSIVE = "recursive";
  private static final String REQUIRED_MODULE = "required-module";

  /**
   * This value is replaced whole and never mutated. The setter and readExternal swap in a new
   * value, so a profile state created earlier keeps the settings it was given.
   */
  @NotNull private MochaRunSettings myRunSettings = new MochaRunSettings.Builder().build();

  protected MochaRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, @NotNull String name) {
    super(project, factory, name);
  }

  @NotNull
  public MochaRunSettings getRunSettings() {
    return myRunSettings;
  }

  public void setRunSettings(@NotNull MochaRunSettings runSettings) {
    myRunSettings = runSettings;
  }

  @NotNull
  @Override
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new MochaRunConfigurationEditor(getProject());
  }

  @Nullable
  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
    // Passes the current settings value, so later changes to this configuration do not reach a
    // state that was already created.
    return new MochaRunProfileState(environment, myRunSettings);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    String nodePath = MochaGlobalSettingsUtil.getNodeInterpreterPath();
    if (nodePath == null || !new File(nodePath).isFile()) {
      throw new RuntimeConfigurationError("Please specify Node interpreter path correctly");
    }
    // An empty working dir gives a relative File and so fails the isAbsolute test here.
    File workingDir = new File(myRunSettings.getWorkingDir());
    if (!workingDir.isAbsolute() || !workingDir.isDirectory()) {
      throw new RuntimeConfigurationError("Please specify working directory correctly");
    }
    // Uses the same package lookup call and findMochaScript as the launch, so a configuration that
    // passes this check finds a script the same way at run time.
    String mochaDir = MochaGlobalSettingsUtil.getMochaNodePackageDir(getProject(), myRunSettings.getWorkingDir());
    if (mochaDir == null || MochaRunProfileState.findMochaScript(new File(mochaDir)) == null) {
      throw new RuntimeConfigurationError("Please specify Mocha package directory correctly");
    }
    // A relative test dir is resolved against the working dir for this check only. The command
    // line passes the path unchanged and node runs in the working dir. For example, test with
    // working dir /p is checked as /p/test.
    File testDir = new File(myRunSettings.getTestDirPath());
    if (!testDir.isAbsolute()) {
      testDir = new File(workingDir, myRunSettings.getTestDirPath());
    }
    // The emptiness test is needed because an empty path resolved against the working dir names
    // the working dir itself, which would pass isDirectory.
    if (myRunSettings.getTestDirPath().isEmpty() || !testDir.isDirectory()) {
      throw new RuntimeConfigurationError("Please specify test directory correctly");
    }
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    // LinkedHashMap keeps the variables in the order they were read.
    Map<String, String> env = new LinkedHashMap<>();
    EnvironmentVariablesComponent.readExternal(element, env);
    // Missing attributes fall back to defaults. Paths and the required module become empty. Parent
    // env stays on unless the attribute is exactly "false". Recursive becomes false, because
    // parseBoolean(null) is false.
    MochaRunSettings.Builder builder = new MochaRunSettings.Builder()
      .setWorkingDir(FileUtil.toSystemDependentName(StringUtil.notNullize(element.getAttributeValue(WORKING_DIR))))
      .setTestDirPath(FileUtil.toSystemDependentName(StringUtil.notNullize(element.getAttributeValue(TEST_DIR))))
      .setEnv(env)
      .setPassParentEnv(!"false".equals(element.getAttributeValue(PASS_PARENT_ENV)))
      .setRecursive(Boolean.parseBoolean(element.getAttributeValue(RECURSIVE)))
      .setRequiredModule(StringUtil.notNullize(element.getAttributeValue(REQUIRED_MODULE)));
    // A missing or unknown UI name matches no constant, so the Builder default BDD is kept.
    for (MochaUI ui : MochaUI.values()) {
      if (ui.name().equals(element.getAttributeValue(UI))) {
        builder.setUi(ui);
      }
    }
    myRunSettings = builder.build();
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    // Paths are written with forward slashes and converted back to system separators in
    // readExternal.
    element.setAttribute(WORKING_DIR, FileUtil.toSystemIndependentName(myRunSettings.getWorkingDir()));
    element.setAttribute(TEST_DIR, FileUtil.toSystemIndependentName(myRunSettings.getTestDirPath()));
    element.setAttribute(PASS_PARENT_ENV, Boolean.toString(myRunSettings.isPassParentEnv()));
    element.setAttribute(UI, myRunSettings.getUI().name());
    element.setAttribute(RECURSIVE, Boolean.toString(myRunSettings.isRecursive()));
    // An empty required module and an empty environment are left out. readExternal turns their
    // absence back into empty values.
    if (!myRunSettings.getRequiredModule().isEmpty()) {
      element.setAttribute(REQUIRED_MODULE, myRunSettings.getRequiredModule());
    }
    if (!myRunSettings.getEnv().isEmpty()) {
      EnvironmentVariablesComponent.writeExternal(element, myRunSettings.getEnv());
    }
  }
}
