/*
 * Tests the Node.js project templates: the boilerplate template writes an app that node runs and
 * serves, the Express version list sorts and rejects bad JSON, and the Express form loads
 * versions, offers engines per version, validates paths and generates an app with express
 * installed. Swing work goes through edt, which runs a task on the event thread and waits for it;
 * find walks the component tree to reach the form's fields.
 */
package com.jetbrains.nodejs.boilerplate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;
import com.intellij.platform.WebProjectGenerator;
import com.intellij.ui.TextFieldWithHistory;
import com.jetbrains.nodejs.NodeTestCase;
import com.jetbrains.nodejs.boilerplate.express.ExpressProjectGenerator;
import com.jetbrains.nodejs.boilerplate.express.ExpressProjectPeer;
import com.jetbrains.nodejs.boilerplate.express.ExpressProjectSettings;
import com.jetbrains.nodejs.boilerplate.express.ExpressStylesheetEngine;
import com.jetbrains.nodejs.boilerplate.express.ExpressTemplateEngine;
import com.jetbrains.nodejs.boilerplate.express.ExpressVersion;
import com.jetbrains.nodejs.boilerplate.express.ExpressVersionList;
import com.jetbrains.nodejs.boilerplate.nodeBoilerplate.NodeTemplatesFactory;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

public class NodeTemplatesTest extends NodeTestCase {
  private ProjectTemplate template(String name) {
    for (ProjectTemplatesFactory factory : ProjectTemplatesFactory.EP_NAME.getExtensions()) {
      if (factory instanceof NodeTemplatesFactory) {
        // Only the first group of each matching factory is searched; a missing name fails the test
        // with an AssertionError.
        for (ProjectTemplate template : factory.createTemplates(factory.getGroups()[0], new WizardContext())) {
          if (template.getName().equals(name)) return template;
        }
      }
    }
    throw new AssertionError("no template " + name);
  }

  /**
   * The settings type isn't known here, hence the unchecked cast; the project's first module
   * receives the files.
   */
  @SuppressWarnings("unchecked")
  private void generate(ProjectTemplate template, Object settings) {
    ((WebProjectGenerator<Object>)template).generateProject(myProject, myProject.getBaseDir(), settings,
                                                            ModuleManager.getInstance(myProject).getModules()[0]);
  }

  private String read(String path) throws Exception {
    return new String(Files.readAllBytes(new File(myProjectDir, path).toPath()), StandardCharsets.UTF_8);
  }

  /**
   * FutureTask.get blocks until the event thread has run the task and rethrows its failure wrapped
   * in an ExecutionException; calling this from the event thread itself would wait forever.
   */
  private static <T> T edt(Callable<T> callable) throws Exception {
    FutureTask<T> task = new FutureTask<>(callable);
    SwingUtilities.invokeLater(task);
    return task.get();
  }

  private static <T> List<T> find(Component component, Class<T> type, List<T> found) {
    // TextFieldWithHistory is skipped when collecting combo boxes, so the node path field takes no
    // slot among them; the walk is depth-first in component order.
    if (type.isInstance(component) && !(component instanceof TextFieldWithHistory && type == JComboBox.class)) {
      found.add(type.cast(component));
    }
    if (component instanceof Container) {
      for (Component child : ((Container)component).getComponents()) find(child, type, found);
    }
    return found;
  }

  private static String items(JComboBox<?> comboBox) {
    List<Object> items = new ArrayList<>();
    for (int i = 0; i < comboBox.getItemCount(); i++) items.add(comboBox.getItemAt(i));
    // List.toString gives the '[JADE, EJS]' form the assertions compare.
    return items.toString();
  }

  @Test
  public void boilerplateWritesAProjectThatNodeRuns() throws Exception {
    ProjectTemplate boilerplate = template("Node.js Boilerplate");
    generate(boilerplate, ((WebProjectGenerator<?>)boilerplate).createPeer().getSettings());
    // The package name is taken from the project folder, here 'project'; the file's text is the
    // failure message.
    assertTrue(read("package.json"), read("package.json").contains("\"name\": \"project\""));

    ProcessBuilder builder = new ProcessBuilder("node", "app.js").directory(myProjectDir);
    // Port 0 lets the system pick a free port; the test expects the app to print the actual
    // address as its first line.
    builder.environment().put("PORT", "0");
    Process process = builder.start();
    try {
      String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
      assertTrue(line, line != null && line.startsWith("Server running at http://127.0.0.1:"));
      // Cutting from 'http' leaves just the URL the server printed.
      URL url = new URL(line.substring(line.indexOf("http")));
      assertEquals("Hello World\n", new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8));
    }
    finally {
      // The server is stopped even when an assertion fails.
      process.destroy();
    }
  }

  @Test
  public void versionsSortNewestFirstReleasesBeforeTheirPrereleases() {
    // dist-tags names 4.22.1 as latest; in the output '?' marks a non-stable version and '*' the
    // default selection.
    ExpressVersionList list = ExpressVersionList.parseJsonContent(
      "{\"dist-tags\": {\"latest\": \"4.22.1\"}, \"versions\": [\"0.14.0\", \"2.5.11\", \"3.21.2\", \"4.0.0-rc1\", " +
      "\"4.0.0-rc4\", \"4.0.0\", \"4.9.0\", \"4.22.1\", \"5.0.0-alpha.1\", \"5.0.0-alpha.8\", \"5.0.0-beta.3\", \"5.0.0\", \"5.3.0\"]}");
    List<String> raw = new ArrayList<>();
    for (ExpressVersion version : list.getVersionsInDecreasingOrder()) {
      raw.add(version.getRawVersion() + (version.isStable() ? "" : "?") + (version.isSelectByDefault() ? "*" : ""));
    }
    // A release sorts before its prereleases, beta before alpha and rc4 before rc1; the default is
    // the 'latest' tag, not the newest version 5.3.0.
    assertEquals("[5.3.0, 5.0.0, 5.0.0-beta.3?, 5.0.0-alpha.8?, 5.0.0-alpha.1?, 4.22.1*, 4.9.0, 4.0.0, 4.0.0-rc4?, " +
                 "4.0.0-rc1?, 3.21.2, 2.5.11, 0.14.0]", raw.toString());
    // A top-level array and an object without the version fields must both throw.
    for (String bad : new String[]{"[\"1.0.0\"]", "{\"name\": \"express\"}"}) {
      try {
        ExpressVersionList.parseJsonContent(bad);
        fail(bad);
      }
      catch (RuntimeException expected) {
      }
    }
  }

  /**
   * The long timeout covers loading versions in the background and generating the app, which
   * installs express into node_modules.
   */
  @Test(timeout = 240000)
  public void expressPeerListsVersionsOffersEnginesValidatesAndGeneratesTheApp() throws Exception {
    ExpressProjectGenerator generator = (ExpressProjectGenerator)template("Node.js Express App");
    ExpressProjectPeer peer = edt(generator::createPeer);
    JFrame frame = edt(() -> {
      JFrame f = new JFrame("Node.js Express App");
      f.add(peer.getComponent());
      f.pack();
      f.setVisible(true);
      return f;
    });
    List<JComboBox> combos = find(peer.getComponent(), JComboBox.class, new ArrayList<>());
    // Index order follows the component tree; the loop below polls every 200 ms until the versions
    // are listed and no background job runs.
    JComboBox versions = combos.get(0), templates = combos.get(1), css = combos.get(2);
    while (edt(() -> versions.getItemCount() == 0 || peer.isBackgroundJobRunning())) Thread.sleep(200);

    ExpressVersion latest = (ExpressVersion)edt(versions::getSelectedItem);
    // The loop stops at the first stable item; the preselected version must be that one, not a
    // newer prerelease.
    ExpressVersion firstStable = edt(() -> {
      for (int i = 0; ; i++) if (((ExpressVersion)versions.getItemAt(i)).isStable()) return (ExpressVersion)versions.getItemAt(i);
    });
    assertEquals(firstStable, latest);
    assertEquals("[JADE, EJS, HOGAN] [PLAIN_CSS, STYLUS, LESS]", edt(() -> items(templates) + " " + items(css)));
    // Both switches run in one event-thread task. Selecting a freshly made ExpressVersion works
    // only if it equals the listed item by value; Express 3 adds JSHTML, and Express 2 drops HOGAN
    // and LESS.
    String[] offered = edt(() -> {
      versions.setSelectedItem(ExpressVersion.createFromRawVersion("3.21.2"));
      String express3 = items(templates) + " " + items(css);
      versions.setSelectedItem(ExpressVersion.createFromRawVersion("2.5.11"));
      return new String[]{express3, items(templates) + " " + items(css)};
    });
    assertEquals("[JADE, EJS, JSHTML, HOGAN] [PLAIN_CSS, STYLUS, LESS]", offered[0]);
    assertEquals("[JADE, EJS] [PLAIN_CSS, STYLUS]", offered[1]);

    // Settings are taken while the form is valid, with validate returning null, before the paths
    // are broken below.
    ExpressProjectSettings settings = edt(() -> {
      versions.setSelectedItem(latest);
      templates.setSelectedItem(ExpressTemplateEngine.EJS);
      css.setSelectedItem(ExpressStylesheetEngine.STYLUS);
      assertNull(peer.validate());
      return peer.getSettings();
    });
    // With both paths broken the node message wins, so validate checks node before npm.
    String[] problems = edt(() -> {
      find(peer.getComponent(), TextFieldWithBrowseButton.class, new ArrayList<>()).get(0).setText("/no/npm");
      String npmProblem = peer.validate().message;
      find(peer.getComponent(), TextFieldWithHistory.class, new ArrayList<>()).get(0).setText("/no/node");
      return new String[]{npmProblem, peer.validate().message};
    });
    assertEquals("Path to npm is incorrect", problems[0]);
    assertEquals("Path to node is incorrect", problems[1]);
    edt(() -> {
      frame.dispose();
      return null;
    });

    generate(generator, settings);
    JsonObject packageJson = JsonParser.parseString(read("package.json")).getAsJsonObject();
    // package.json must pin express to the exact selected raw version, and node_modules must hold
    // that version.
    assertEquals(latest.getRawVersion(), packageJson.getAsJsonObject("dependencies").get("express").getAsString());
    assertTrue(new File(myProjectDir, "views/index.ejs").isFile());
    assertTrue(new File(myProjectDir, "public/stylesheets/style.styl").isFile());
    assertTrue(read("node_modules/express/package.json").contains("\"version\": \"" + latest.getRawVersion() + "\""));
  }
}
