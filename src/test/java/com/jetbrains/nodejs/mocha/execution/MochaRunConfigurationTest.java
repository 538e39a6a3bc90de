/*
 * Tests Mocha run configurations. createSettings reads a configuration from a string of XML
 * attributes. The tests run mocha installed with npm, check the messages checkConfiguration
 * reports, round-trip every setting through XML and through the settings editor, and check how
 * NodeModuleLocator searches upward for a package. Mocha's package directory and the Node
 * interpreter path are global settings held by MochaGlobalSettingsUtil, shared by all the tests.
 */
package com.jetbrains.nodejs.mocha.execution;

import com.intellij.execution.DefaultRunExecutor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.options.SettingsEditor;
import com.jetbrains.nodejs.NodeTestCase;
import com.jetbrains.nodejs.mocha.MochaUI;
import com.jetbrains.nodejs.util.NodeModuleLocator;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

import static org.junit.Assert.*;

public class MochaRunConfigurationTest extends NodeTestCase {
  /**
   * Interpreter path written back as the global setting after a test changes it.
   */
  private static final String NODE = "/usr/bin/node";

  private RunnerAndConfigurationSettings createSettings(String attributes) throws Exception {
    MochaConfigurationType type = ConfigurationTypeUtil.findConfigurationType(MochaConfigurationType.class);
    RunnerAndConfigurationSettings settings =
      RunManager.getInstance(myProject).createRunConfiguration("tests", type.getConfigurationFactories()[0]);
    // $DIR in the attribute text becomes the project folder, so "working-dir='$DIR'" reads as that
    // absolute path. An empty string gives a configuration with only default values.
    String xml = "<configuration " + attributes.replace("$DIR", myProjectDir.getPath()) + "/>";
    settings.getConfiguration().readExternal(new org.jdom.input.SAXBuilder().build(new java.io.StringReader(xml)).getRootElement());
    return settings;
  }

  private MochaRunConfiguration create(String attributes) throws Exception {
    return (MochaRunConfiguration)createSettings(attributes).getConfiguration();
  }

  private static String xml(MochaRunConfiguration configuration) {
    Element element = new Element("configuration");
    configuration.writeExternal(element);
    return new XMLOutputter().outputString(element);
  }

  @Test
  public void runsMochaFoundFromWorkingDirOnTestDir() throws Exception {
    write("package.json", "{\"private\": true}");
    // Installs mocha into the project's node_modules and discards npm's output. The test needs npm
    // on the path and waits up to three minutes.
    Process npm = new ProcessBuilder("npm", "install", "--no-audit", "--no-fund", "mocha")
      .directory(myProjectDir).redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectErrorStream(true).start();
    assertTrue(npm.waitFor(180, TimeUnit.SECONDS));
    assertEquals(0, npm.exitValue());
    write("test/math.js", "const assert = require('assert');\nsuite('math', function () {\n" +
                          "  test('adds', function () { assert.equal(1 + 1, 2); });\n" +
                          "  test('miscounts', function () { assert.equal(1 + 1, 3); });\n});\n");
    // This file lies in a subfolder of test, so it runs only with recursive set. Its test title
    // shows the FOO variable and the global set by the required setup.js.
    write("test/sub/env.js", "suite('sub', function () { test('sees ' + process.env.FOO + ' ' + global.REQUIRED, function () {}); });\n");
    write("setup.js", "global.REQUIRED = 'required';\n");
    RunnerAndConfigurationSettings settings = createSettings("");
    MochaRunConfiguration configuration = (MochaRunConfiguration)settings.getConfiguration();
    configuration.setRunSettings(new MochaRunSettings.Builder().setWorkingDir(myProjectDir.getPath()).setTestDirPath("test")
                                   .setUi(MochaUI.TDD).setRecursive(true).setRequiredModule("./setup.js")
                                   .setEnv(Collections.singletonMap("FOO", "bar")).build());
    // Passes because mocha is found from the working dir, as the next assertion confirms.
    configuration.checkConfiguration();
    assertEquals(new File(myProjectDir, "node_modules/mocha").getPath(),
                 MochaGlobalSettingsUtil.getMochaNodePackageDir(myProject, myProjectDir.getPath()));

    RunContentDescriptor descriptor = ProgramRunnerUtil.execute(myProject, settings, DefaultRunExecutor.getRunExecutorInstance());
    ProcessHandler handler = descriptor.getProcessHandler();
    assertTrue(handler.waitFor(60000));
    String text = descriptor.getExecutionConsole().getText();
    // Exit code 1 reflects the one failing test. The console text is given as the assertion
    // message for diagnosis.
    assertEquals(text, Integer.valueOf(1), handler.getExitCode());
    assertTrue(text, text.contains("adds") && text.contains("sees bar required"));
    // The two passing tests are "adds" and the sub suite's test; "miscounts" fails with 2 == 3.
    assertTrue(text, text.contains("2 passing") && text.contains("1 failing") && text.contains("2 == 3"));
  }

  @Test
  public void checkConfigurationReportsWrongPaths() throws Exception {
    write("mocha/bin/mocha.js", "");
    write("test/a.js", "");
    // project/mocha holds bin/mocha.js, so it is accepted as Mocha's package directory below.
    MochaGlobalSettingsUtil.storeMochaPackageDir(myProject, new File(myProjectDir, "mocha").getPath());
    try {
      MochaGlobalSettingsUtil.storeNodeInterpreterPath("/no/such/node");
      // A missing interpreter is reported even though the working and test dirs are valid.
      assertProblem("Please specify Node interpreter path correctly", create("working-dir='$DIR' test-dir='test'"));
    }
    finally {
      // Restores the real interpreter so that the checks below, and other tests, see it.
      MochaGlobalSettingsUtil.storeNodeInterpreterPath(NODE);
    }
    assertProblem("Please specify working directory correctly", create("working-dir='$DIR/missing' test-dir='test'"));
    // test-dir is resolved against working-dir, and "other" does not exist there.
    assertProblem("Please specify test directory correctly", create("working-dir='$DIR' test-dir='other'"));
    create("working-dir='$DIR' test-dir='test'").checkConfiguration();
    MochaGlobalSettingsUtil.storeMochaPackageDir(myProject, new File(myProjectDir, "test").getPath());
    // test/ has no bin/mocha.js, so it is rejected as Mocha's package directory.
    assertProblem("Please specify Mocha package directory correctly", create("working-dir='$DIR' test-dir='test'"));
  }

  /**
   * Fails if checkConfiguration accepts the configuration; otherwise the exception's message must
   * equal expected exactly.
   */
  private static void assertProblem(String expected, MochaRunConfiguration configuration) {
    try {
      configuration.checkConfiguration();
      fail("expected: " + expected);
    }
    catch (RuntimeConfigurationException e) {
      assertEquals(expected, e.getMessage());
    }
  }

  @Test
  public void writeExternalReadExternalRoundTripsEveryField() throws Exception {
    MochaRunConfiguration configuration = create("working-dir='$DIR' test-dir='spec' ui='QUnit' recursive='true' " +
                                                 "required-module='should' pass-parent-env='false'");
    Element element = new Element("configuration");
    configuration.writeExternal(element);
    // env A=1 is added by hand as an envs child, giving the XML form a stored environment takes.
    element.addContent(new Element("envs").addContent(new Element("env").setAttribute("name", "A").setAttribute("value", "1")));
    MochaRunConfiguration restored = create("");
    restored.readExternal(element);
    // Rewriting the restored configuration must give the same XML text, so no field, attribute
    // order or env entry is lost.
    assertEquals(new XMLOutputter().outputString(element), xml(restored));
    MochaRunSettings settings = restored.getRunSettings();
    assertEquals(MochaUI.QUnit, settings.getUI());
    assertEquals("1", settings.getEnv().get("A"));
    assertFalse(settings.isPassParentEnv());
    assertTrue(settings.isRecursive());
    assertEquals("should", settings.getRequiredModule());
  }

  @Test
  public void editorRoundTripsEveryFieldAndOpens() throws Exception {
    MochaRunConfiguration configuration = create("");
    configuration.setRunSettings(new MochaRunSettings.Builder().setWorkingDir(myProjectDir.getPath()).setTestDirPath("spec")
                                   .setUi(MochaUI.Exports).setRecursive(true).setRequiredModule("should").setPassParentEnv(false)
                                   .setEnv(Collections.singletonMap("A", "1")).build());
    String mochaDir = new File(myProjectDir, "mocha").getPath();
    MochaGlobalSettingsUtil.storeMochaPackageDir(myProject, mochaDir);
    MochaRunConfiguration target = create("");
    // The event-thread lambda stores a checked exception here, so it is rethrown unchanged on the
    // test thread.
    Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        @SuppressWarnings("unchecked")
        SettingsEditor<MochaRunConfiguration> editor = (SettingsEditor<MochaRunConfiguration>)configuration.getConfigurationEditor();
        editor.resetFrom(configuration);
        // Clearing the global package dir between reset and apply shows that applyTo writes the
        // dir the editor displayed back to the global setting, which is checked at the end.
        MochaGlobalSettingsUtil.storeMochaPackageDir(myProject, "");
        editor.applyTo(target);
        if (!GraphicsEnvironment.isHeadless()) {
          JFrame frame = new JFrame("Mocha");
          frame.add(editor.getComponent());
          frame.pack();
          frame.setVisible(true);
          assertTrue(editor.getComponent().isShowing());
          frame.dispose();
        }
      }
      catch (Exception e) {
        failure[0] = e;
      }
    });
    if (failure[0] != null) throw failure[0];
    // target started with defaults only, so equal XML means every field passed through the editor.
    assertEquals(xml(configuration), xml(target));
    assertEquals(mochaDir, MochaGlobalSettingsUtil.getMochaNodePackageDir(myProject, null));
  }

  @Test
  public void nodeModuleLocatorFindsNearestPackageUpFromWorkingDir() throws Exception {
    write("node_modules/fake/package.json", "{}");
    write("a/node_modules/fake/package.json", "{}");
    write("a/node_modules/other/index.js", "");
    // a/b has no node_modules of its own, so the search walks upward.
    File workingDir = new File(myProjectDir, "a/b");
    assertTrue(workingDir.mkdirs());
    assertEquals(new File(myProjectDir, "a/node_modules/fake").getPath(),
                 new NodeModuleLocator("fake", null).locateModuleDir(new File(NODE), workingDir).getPath());
    assertEquals(new File(myProjectDir, "node_modules/fake").getPath(),
                 new NodeModuleLocator("fake", null).locateModuleDir(new File(NODE), myProjectDir).getPath());
    // other has a folder but no package.json, so it is not found.
    assertNull(new NodeModuleLocator("other", null).locateModuleDir(new File(NODE), workingDir));
    // The same search, given an interpreter path naming an empty file in the project, returns
    // null.
    assertNull(new NodeModuleLocator("fake", null).locateModuleDir(write("node", ""), workingDir));
  }
}
