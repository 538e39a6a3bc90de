package com.jetbrains.nodejs.settings;

import com.intellij.execution.DefaultRunExecutor;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.webcore.ScriptingFrameworkDescriptor;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.jetbrains.nodejs.NodeTestCase;
import com.jetbrains.nodejs.library.NodeCoreModulesManager;
import com.jetbrains.nodejs.run.NodeJSFilter;
import com.jetbrains.nodejs.run.NodeJSRunConfiguration;
import com.jetbrains.nodejs.run.NodeJSRunConfigurationType;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** The settings page (J5), core sources set up from its Configure... dialog (J6) and console links to them (J4). */
public class NodeSettingsConfigurableTest extends NodeTestCase {
  private static final String NODE = "/usr/bin/node";
  private static final String VERSION = NodeVersionView.getNodeInterpreterVersion(NODE);
  private static final String LIBRARY = NodeSettingsUtil.getCoreLibraryName(VERSION);
  private NodeSettingsConfigurable myConfigurable;
  private JFrame myFrame;

  @After
  public void closePage() throws Exception {
    if (myFrame != null) onEdt(() -> { myFrame.dispose(); return null; });
    NodeSettingsUtil.storeSettings(new NodeSettings(NODE));
  }

  @Test
  public void pageShowsVersionAndStoresInterpreter() throws Exception {
    openPage(NODE);
    waitFor(VERSION, () -> label(VERSION) != null);
    type("/no/such/node");
    waitFor("not found", () -> label("not found") != null);
    assertTrue(myConfigurable.isModified());
    myConfigurable.apply();
    assertEquals("/no/such/node", NodeSettingsUtil.getSettings().getInterpreterPath());
    assertFalse(myConfigurable.isModified());

    type(NODE);
    waitFor(VERSION, () -> label(VERSION) != null);
    assertTrue(myConfigurable.isModified());
    onEdt(() -> { myConfigurable.reset(); return null; });
    waitFor("reset", () -> "/no/such/node".equals(interpreterField().getText()) && label("not found") != null);
    assertFalse(myConfigurable.isModified());
    TextFieldWithHistory history = find(myFrame, TextFieldWithHistory.class, f -> true);
    List<String> items = onEdt(() -> IntStream.range(0, history.getItemCount()).mapToObj(history::getItemAt).toList());
    assertTrue(items.toString(), items.get(0).equals("/no/such/node") && items.contains(NODE));
  }

  @Test
  public void archiveSourcesBecomeTheCoreLibrary() throws Exception {
    File sources = sources();
    File archive = new File(sources.getParentFile(), "node.tar.gz");
    assertEquals(0, new ProcessBuilder("tar", "czf", archive.getPath(), "-C", sources.getParent(), sources.getName()).start().waitFor());
    setUpCoreSources("Archive file", archive.getPath());

    File lib = new File(System.getProperty("idea.system.path"), "extLibs/nodejs-" + VERSION + "-src/core-modules-sources/lib");
    assertTrue(new File(lib, "fs.js").isFile());
    assertTrue(new File(lib.getParentFile(), "doc/api/fs.json").isFile());
    assertFalse(new File(lib.getParentFile(), "src").exists());
    ScriptingLibraryModel library = JSLibraryManager.getInstance(myProject).getLibraryByName(LIBRARY);
    assertEquals(NodeCoreModulesManager.NODE_CORE_MODULE_FRAMEWORK_NAME, library.getFrameworkDescriptor().getFrameworkName());
    assertTrue(JSLibraryMappings.getInstance(myProject).isLibraryApplicableForFile(LIBRARY, myProject.getBaseDir()));
    NodeCoreModulesManager manager = NodeCoreModulesManager.getInstance(myProject);
    assertEquals(List.of("events", "fs"), manager.listCoreModuleNames().stream().sorted().toList());
    assertEquals(new File(lib, "fs.js").getPath(), manager.findCoreModuleFileByName("fs", myProject.getBaseDir()).getPath());
  }

  @Test
  public void directorySourcesReplaceTheOlderCoreLibraryScope() throws Exception {
    JSLibraryManager libraryManager = JSLibraryManager.getInstance(myProject);
    ScriptingLibraryModel old = libraryManager.createLibrary("Node.js v0.10.0 Core Modules", new VirtualFile[]{myProject.getBaseDir()},
                                                             VirtualFile.EMPTY_ARRAY, new String[0], ScriptingLibraryModel.LibraryLevel.GLOBAL, false);
    old.setFrameworkDescriptor(new ScriptingFrameworkDescriptor(NodeCoreModulesManager.NODE_CORE_MODULE_FRAMEWORK_NAME, "v0.10.0"));
    JSLibraryMappings.getInstance(myProject).associateWithProject(old.getName());
    write("events.js", "");

    setUpCoreSources("Directory", sources().getPath());
    JSLibraryMappings mappings = JSLibraryMappings.getInstance(myProject);
    assertFalse(mappings.isLibraryApplicableForFile(old.getName(), myProject.getBaseDir()));
    assertTrue(mappings.isLibraryApplicableForFile(LIBRARY, myProject.getBaseDir()));
    VirtualFile events = NodeCoreModulesManager.getInstance(myProject).findCoreModuleFileByName("events", myProject.getBaseDir());
    assertTrue(events.getPath(), events.getPath().endsWith("core-modules-sources/lib/events.js"));
  }

  @Test
  public void urlSourcesAreDownloaded() throws Exception {
    File sources = sources();
    File archive = new File(sources.getParentFile(), "node.tar.gz");
    assertEquals(0, new ProcessBuilder("tar", "czf", archive.getPath(), "-C", sources.getParent(), sources.getName()).start().waitFor());
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/node.tar.gz", exchange -> {
      exchange.sendResponseHeaders(200, archive.length());
      exchange.getResponseBody().write(Files.readAllBytes(archive.toPath()));
      exchange.close();
    });
    server.start();
    try {
      setUpCoreSources("Download from the Internet", "http://127.0.0.1:" + server.getAddress().getPort() + "/node.tar.gz");
    }
    finally {
      server.stop(0);
    }
    assertNotNull(NodeCoreModulesManager.getInstance(myProject).findCoreModuleFileByName("fs", null));
  }

  @Test
  public void eachOptionReportsBadInput() throws Exception {
    File noLib = myTemp.newFolder("nolib");
    File emptyLib = myTemp.newFolder("empty", "lib").getParentFile();
    JDialog dialog = openSetupDialog();
    assertValidation(dialog, "Download from the Internet", "", "Download URL is empty.");
    assertValidation(dialog, "Download from the Internet", "no url", "Malformed URL");
    assertValidation(dialog, "Archive file", "/no/such.tar.gz", "Path to archive file is incorrect.");
    assertValidation(dialog, "Directory", "/no/such/dir", "Path to source root directory is incorrect.");
    assertValidation(dialog, "Directory", noLib.getPath(),
                     "Node.js source files are expected to be in\n" + new File(noLib, "lib").getAbsolutePath() + " directory.");
    assertValidation(dialog, "Directory", emptyLib.getPath(), "No Node.js core module source files found.");
    onEdt(() -> { button(dialog, "Cancel").doClick(); return null; });
    assertEquals(0, JSLibraryManager.getInstance(myProject).getAllLibraries().length);
  }

  @Test
  public void coreModuleStackLineLinksToItsSource() throws Exception {
    String line = "    at Object.openSync (node:fs:573:18)\n";
    assertNull(new NodeJSFilter(myProject).applyFilter(line, line.length()));
    setUpCoreSources("Directory", sources().getPath());
    write("app.js", "try { require('fs').readFileSync('/no/such/file'); } catch (e) { console.log(e.stack); }\n");

    NodeJSRunConfigurationType type = ConfigurationTypeUtil.findConfigurationType(NodeJSRunConfigurationType.class);
    RunnerAndConfigurationSettings settings = RunManager.getInstance(myProject).createRunConfiguration("app", type.getDefaultConfigurationFactory());
    Element element = new Element("configuration").setAttribute("path-to-node", NODE)
      .setAttribute("working-dir", myProjectDir.getPath()).setAttribute("path-to-js-file", "app.js");
    ((NodeJSRunConfiguration)settings.getConfiguration()).readExternal(element);
    RunContentDescriptor descriptor = ProgramRunnerUtil.execute(myProject, settings, DefaultRunExecutor.getRunExecutorInstance());
    assertTrue(descriptor.getProcessHandler().waitFor(30000));
    ConsoleView console = descriptor.getExecutionConsole();
    List<String> links = new ArrayList<>();
    for (Filter.Result result : console.getHyperlinks()) {
      String text = console.getText().substring(result.getHighlightStartOffset(), result.getHighlightEndOffset());
      links.add(text + " -> " + ((OpenFileHyperlinkInfo)result.getHyperlinkInfo()).getVirtualFile().getPath());
    }
    String fs = NodeCoreModulesManager.getInstance(myProject).findCoreModuleFileByName("fs", null).getPath();
    assertTrue(links.toString(), links.stream().anyMatch(link -> link.startsWith("node:fs:") && link.endsWith(" -> " + fs)));
  }

  /** Node.js sources of this version with a flat lib/, API docs and a C++ file that is not wanted. */
  private File sources() throws Exception {
    File dir = myTemp.newFolder("node-" + VERSION);
    for (String path : new String[]{"lib/fs.js", "lib/events.js", "doc/api/fs.json", "src/node.cc"}) {
      File file = new File(dir, path);
      file.getParentFile().mkdirs();
      Files.writeString(file.toPath(), path.endsWith(".js") ? "exports.x = function() {};\n" : "{}");
    }
    return dir;
  }

  /** The registered settings page, made for the project and shown in a window, with the interpreter typed in. */
  private void openPage(String interpreter) throws Exception {
    for (Element element : PluginManagerCore.getExtensionElements("com.intellij.projectConfigurable")) {
      if (NodeSettingsConfigurable.ID.equals(element.getAttributeValue("id"))) {
        myConfigurable = (NodeSettingsConfigurable)PluginManagerCore.newInstance(element.getAttributeValue("instance"), myProject);
      }
    }
    myFrame = onEdt(() -> {
      JFrame frame = new JFrame(myConfigurable.getDisplayName());
      frame.add(myConfigurable.createComponent());
      myConfigurable.reset();
      frame.setSize(800, 600);
      frame.setVisible(true);
      return frame;
    });
    type(interpreter);
  }

  /** Clicks Configure... on the page and returns the dialog it opens. */
  private JDialog openSetupDialog() throws Exception {
    openPage(NODE);
    waitFor("Configure...", () -> button(myFrame, "Configure...") != null);
    SwingUtilities.invokeLater(() -> button(myFrame, "Configure...").doClick());
    waitFor("dialog", () -> dialog() != null);
    return dialog();
  }

  private void setUpCoreSources(String option, String location) throws Exception {
    JDialog dialog = openSetupDialog();
    choose(dialog, option, location);
    onEdt(() -> { button(dialog, "Configure").doClick(); return null; });
    waitFor("library is set up", () -> label(LIBRARY + " is set up.") != null);
  }

  private void choose(JDialog dialog, String option, String text) throws Exception {
    onEdt(() -> { button(dialog, option).doClick(); return null; });
    waitFor(option, () -> find(dialog, JTextField.class, f -> f.isShowing() && f.isEditable()) != null);
    onEdt(() -> { find(dialog, JTextField.class, Component::isShowing).setText(text); return null; });
  }

  private void assertValidation(JDialog dialog, String option, String text, String message) throws Exception {
    choose(dialog, option, text);
    onEdt(() -> { button(dialog, "Configure").doClick(); return null; });
    assertNotNull(message, onEdt(() -> find(dialog, JLabel.class, l -> message.equals(l.getText()))));
  }

  private void type(String text) throws Exception {
    onEdt(() -> { interpreterField().setText(text); return null; });
  }

  private JTextField interpreterField() {
    return find(myFrame, TextFieldWithHistory.class, f -> true).getTextEditor();
  }

  private JLabel label(String text) {
    return find(myFrame, JLabel.class, l -> l.isShowing() && text.equals(l.getText()));
  }

  private static AbstractButton button(Container root, String text) {
    return find(root, AbstractButton.class, b -> b.isShowing() && text.equals(b.getText()));
  }

  private static JDialog dialog() {
    for (Window window : Window.getWindows()) {
      if (window instanceof JDialog && window.isShowing()) return (JDialog)window;
    }
    return null;
  }

  private static <T> T find(Component root, Class<T> type, Predicate<T> condition) {
    if (type.isInstance(root) && condition.test(type.cast(root))) return type.cast(root);
    if (root instanceof Container) {
      for (Component child : ((Container)root).getComponents()) {
        T found = find(child, type, condition);
        if (found != null) return found;
      }
    }
    return null;
  }

  private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 30000;
    while (!onEdt(condition)) {
      assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
      Thread.sleep(100);
    }
  }

  private static <T> T onEdt(Callable<T> callable) throws Exception {
    List<Object> result = new ArrayList<>();
    SwingUtilities.invokeAndWait(() -> {
      try {
        result.add(callable.call());
      }
      catch (Throwable e) {
        result.add(e);
      }
    });
    if (result.get(0) instanceof Exception) throw (Exception)result.get(0);
    if (result.get(0) instanceof Error) throw (Error)result.get(0);
    @SuppressWarnings("unchecked") T value = (T)result.get(0);
    return value;
  }
}
