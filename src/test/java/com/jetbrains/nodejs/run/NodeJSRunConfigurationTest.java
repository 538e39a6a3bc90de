/*
 * Tests the Node.js run configuration: running a script, validation, XML persistence and the
 * settings editor. Configurations are built by readExternal from XML attributes, with $DIR
 * standing for the project folder. Runs go through ProgramRunnerUtil as a user's Run does, and the
 * test then reads the process exit code and console text. Persistence and the editor are checked
 * by comparing writeExternal output before and after a round trip.
 */
package com.jetbrains.nodejs.run;

import com.intellij.execution.DefaultRunExecutor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.ide.browsers.BrowserLauncher;
import com.intellij.ide.browsers.StartBrowserSettings;
import com.intellij.openapi.options.SettingsEditor;
import com.jetbrains.nodejs.NodeTestCase;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.Test;

import static org.junit.Assert.*;

public class NodeJSRunConfigurationTest extends NodeTestCase {
  /**
   * The tests need a real node at this path.
   */
  private static final String NODE = "/usr/bin/node";

  private RunnerAndConfigurationSettings createSettings() {
    NodeJSRunConfigurationType type = ConfigurationTypeUtil.findConfigurationType(NodeJSRunConfigurationType.class);
    return RunManager.getInstance(myProject).createRunConfiguration("app", type.getDefaultConfigurationFactory());
  }

  /**
   * Fresh settings from the default factory, then readExternal. Attributes missing from the string
   * keep the factory defaults.
   */
  private NodeJSRunConfiguration create(String attributes) throws Exception {
    NodeJSRunConfiguration configuration = (NodeJSRunConfiguration)createSettings().getConfiguration();
    configuration.readExternal(element(attributes));
    return configuration;
  }

  private Element element(String attributes) throws Exception {
    // Attribute values sit in single quotes, so a project path containing an apostrophe would
    // yield invalid XML.
    String xml = "<configuration " + attributes.replace("$DIR", myProjectDir.getPath()) + "/>";
    return new org.jdom.input.SAXBuilder().build(new java.io.StringReader(xml)).getRootElement();
  }

  private static String xml(NodeJSRunConfiguration configuration) {
    Element element = new Element("configuration");
    configuration.writeExternal(element);
    return new XMLOutputter().outputString(element);
  }

  @Test
  public void runsScriptWithParametersAndEnvironment() throws Exception {
    // The script echoes its arguments, node options, FOO and working directory as JSON, writes to
    // stderr and exits with 3. That shows every setting reached the process.
    write("sub/app.js", "console.log(JSON.stringify({argv: process.argv.slice(2), exec: process.execArgv, " +
                        "foo: process.env.FOO, cwd: process.cwd()}));\nconsole.error('to stderr');\nprocess.exit(3);\n");
    RunnerAndConfigurationSettings settings = createSettings();
    NodeJSRunConfiguration configuration = (NodeJSRunConfiguration)settings.getConfiguration();
    // The double quotes keep "two three" as one application argument, giving argv ["one","two
    // three"].
    Element element = element("path-to-node='" + NODE + "' working-dir='$DIR/sub' path-to-js-file='app.js' " +
                              "node-parameters='--no-warnings --stack-size=2000' application-parameters='one \"two three\"'");
    Element envs = new Element("envs");
    envs.addContent(new Element("env").setAttribute("name", "FOO").setAttribute("value", "bar"));
    element.addContent(envs);
    configuration.readExternal(element);
    // A selected startup page is opened once the process starts, which the last assertion checks.
    configuration.setStartBrowserSettings(new StartBrowserSettings.Builder().setSelected(true).setUrl("http://localhost:3000/").build());
    // Throws on any problem, so this must pass before the run.
    configuration.checkConfiguration();

    RunContentDescriptor descriptor = ProgramRunnerUtil.execute(myProject, settings, DefaultRunExecutor.getRunExecutorInstance());
    ProcessHandler handler = descriptor.getProcessHandler();
    // waitFor returns false if the process is still running after 30 seconds.
    assertTrue(handler.waitFor(30000));
    assertEquals(Integer.valueOf(3), handler.getExitCode());
    String text = descriptor.getExecutionConsole().getText();
    assertTrue(text, text.contains("{\"argv\":[\"one\",\"two three\"],\"exec\":[\"--no-warnings\",\"--stack-size=2000\"]," +
                                   "\"foo\":\"bar\",\"cwd\":\"" + new File(myProjectDir, "sub").getCanonicalPath() + "\"}"));
    assertTrue(text, text.contains("to stderr"));
    assertTrue(BrowserLauncher.getInstance().getBrowsedUrls().contains("http://localhost:3000/"));
  }

  @Test
  public void checkConfigurationReportsEachProblem() throws Exception {
    write("app.js", "");
    // Has a valid working directory and script but no node path, so each case below adds or breaks
    // one field.
    String good = "working-dir='$DIR' path-to-js-file='app.js'";
    assertProblem("Path to Node executable is empty", create(good));
    assertProblem("Path to Node is not correct", create("path-to-node='/no/such/node' " + good));
    assertProblem("Please specify working directory correctly.",
                  create("path-to-node='" + NODE + "' working-dir='$DIR/missing' path-to-js-file='app.js'"));
    assertProblem("Please specify path to App JS File correctly.",
                  create("path-to-node='" + NODE + "' working-dir='$DIR' path-to-js-file='other.js'"));

    NodeJSRunConfiguration configuration = create("path-to-node='" + NODE + "' " + good);
    configuration.checkConfiguration();
    configuration.setStartBrowserSettings(new StartBrowserSettings.Builder().setSelected(true).setUrl(" ").build());
    // A URL of only a space counts as empty once the rest is valid.
    assertProblem("Startup page is empty", configuration);
  }

  private static void assertProblem(String expected, NodeJSRunConfiguration configuration) {
    try {
      configuration.checkConfiguration();
      // Reached only if no exception was thrown. fail's AssertionError is not a
      // RuntimeConfigurationException, so it passes through.
      fail("expected: " + expected);
    }
    catch (RuntimeConfigurationException e) {
      assertEquals(expected, e.getMessage());
    }
  }

  @Test
  public void writeExternalReadExternalRoundTripsEveryField() throws Exception {
    NodeJSRunConfiguration configuration = create(
      "path-to-node='" + NODE + "' working-dir='$DIR' path-to-js-file='lib/app.js' node-parameters='--inspect' " +
      "application-parameters='a b' pass-parent-envs='false'");
    configuration.getEnvs().put("FOO", "bar");
    configuration.setStartBrowserSettings(new StartBrowserSettings.Builder().setSelected(true).setUrl("http://localhost:3000").build());
    // Saved before the second writeExternal below, so the comparison also shows that writing twice
    // gives the same XML.
    String saved = xml(configuration);

    // Empty attributes give a configuration holding only defaults, which readExternal must then
    // overwrite fully.
    NodeJSRunConfiguration restored = create("");
    Element element = new Element("configuration");
    configuration.writeExternal(element);
    restored.readExternal(element);
    assertEquals(saved, xml(restored));
    assertEquals("a b", restored.getApplicationParameters());
    assertEquals("--inspect", restored.getNodeParameters());
    assertEquals("bar", restored.getEnvs().get("FOO"));
    assertFalse(restored.isPassParentEnvs());
    assertEquals("http://localhost:3000", restored.getStartBrowserSettings().getUrl());
  }

  @Test
  public void settingsEditorRoundTripsAndItsPanelOpens() throws Exception {
    NodeJSRunConfiguration configuration = create(
      "path-to-node='" + NODE + "' working-dir='$DIR' path-to-js-file='app.js' node-parameters='--no-warnings' " +
      "application-parameters='x y' pass-parent-envs='false'");
    configuration.getEnvs().put("FOO", "bar");
    NodeJSRunConfiguration target = create("");
    // The Runnable cannot throw checked exceptions, so any failure is carried out of the EDT
    // through this array.
    Exception[] failure = new Exception[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        @SuppressWarnings("unchecked")
        SettingsEditor<NodeJSRunConfiguration> editor = (SettingsEditor<NodeJSRunConfiguration>)configuration.getConfigurationEditor();
        // The component is created before resetFrom, so the editor has its fields when values are
        // loaded.
        JComponent component = editor.getComponent();
        editor.resetFrom(configuration);
        editor.applyTo(target);
        // the template's editor shows the global interpreter for its empty path and keeps what it had
        NodeJSRunConfiguration template = (NodeJSRunConfiguration)RunManager.getInstance(myProject).getConfigurationTemplate(
          ConfigurationTypeUtil.findConfigurationType(NodeJSRunConfigurationType.class).getDefaultConfigurationFactory()).getConfiguration();
        @SuppressWarnings("unchecked")
        SettingsEditor<NodeJSRunConfiguration> templateEditor = (SettingsEditor<NodeJSRunConfiguration>)template.getConfigurationEditor();
        // For an empty path the editor shows the global interpreter, yet applyTo must write back
        // "". A set path must come back unchanged.
        for (String path : new String[]{"", "/opt/node/bin/node"}) {
          template.readExternal(element(path.isEmpty() ? "" : "path-to-node='" + path + "'"));
          templateEditor.resetFrom(template);
          templateEditor.applyTo(template);
          assertEquals(path, template.getPathToNode());
        }
        // Showing the panel needs a display, so this step is skipped in headless runs.
        if (!GraphicsEnvironment.isHeadless()) {
          JFrame frame = new JFrame();
          frame.add(component);
          frame.pack();
          frame.setVisible(true);
          assertTrue(component.isShowing());
          frame.dispose();
        }
      }
      catch (Exception e) {
        failure[0] = e;
      }
    });
    // Rethrown on the test thread so JUnit reports the EDT failure.
    if (failure[0] != null) throw failure[0];
    // The editor copied every field, including envs and pass-parent-envs, when both XML forms
    // match.
    assertEquals(xml(configuration), xml(target));
  }
}
