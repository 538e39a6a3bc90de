/*
 * Drives the Node.js settings page and its core sources dialog through real Swing components. The
 * tests cover the interpreter field, the packages panel, setting up core module sources from a
 * URL, archive or directory, and the console links that result. openPage builds the page from its
 * registered extension and types the node path, and the helpers then find components by class or
 * text and click them. Every probe runs on the EDT through onEdt, and waitFor polls until a
 * condition holds or 30 seconds pass. Dialogs that block are opened with invokeLater so the test
 * thread can go on to find them.
 */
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
import com.jetbrains.nodejs.run.NodeJSRunConfigurationType;
import com.sun.net.httpserver.HttpServer;

import java.awt.*;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.*;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import static com.jetbrains.nodejs.library.NodeCoreModulesManager.NODE_CORE_MODULE_FRAMEWORK_NAME;
import static org.junit.Assert.*;

/** The settings page (J5), core sources from its Configure... dialog (J6), console links to them (J4). */
public class NodeSettingsConfigurableTest extends NodeTestCase {
  private static final String NODE = "/usr/bin/node";
  /**
   * Derived once from the real interpreter. The library name and the expected source folder both
   * depend on it.
   */
  private static final String VERSION = NodeVersionView.getNodeInterpreterVersion(NODE);
  private static final String LIBRARY = NodeSettingsUtil.getCoreLibraryName(VERSION);
  /**
   * Labels of the dialog's three source options.
   */
  private static final String URL = "Download from the Internet", ARCHIVE = "Archive file", DIRECTORY = "Directory";
  private NodeSettingsConfigurable myConfigurable;
  private JFrame myFrame;

  @After
  public void closePage() throws Exception {
    if (myFrame != null) SwingUtilities.invokeAndWait(myFrame::dispose);
    // Restores the stored interpreter, because one test applies a bad path.
    NodeSettingsUtil.storeSettings(new NodeSettings(NODE));
  }

  @Test
  public void pageShowsVersionPackagesAndStoresInterpreter() throws Exception {
    openPage();
    // The packages table fills asynchronously after the page opens.
    waitFor(() -> find(myFrame, JTable.class, t -> t.getRowCount() > 0) != null);
    type("/no/such/node");
    waitFor(myFrame, "not found");
    assertTrue(myConfigurable.isModified());
    myConfigurable.apply();
    assertEquals("/no/such/node", NodeSettingsUtil.getSettings().getInterpreterPath());
    // apply stores the typed path and clears the modified state, even for a path that does not
    // exist.
    assertFalse(myConfigurable.isModified());

    type(NODE);
    waitFor(myFrame, VERSION);
    assertTrue(myConfigurable.isModified());
    // reset brings back the stored "/no/such/node", so the page shows "not found" again and is no
    // longer modified.
    SwingUtilities.invokeAndWait(myConfigurable::reset);
    waitFor(myFrame, "not found");
    assertFalse(myConfigurable.isModified());
  }

  @Test
  public void packagesPanelInstallsWithVersionAndOptionsAndKeepsInViewOnNpmError() throws Exception {
    // npm in the project asks a closed local port instead of the registry, and only once
    write(".npmrc", "registry=http://127.0.0.1:1/\nfetch-retries=0\n");
    openPage();
    waitFor(() -> find(myFrame, JTable.class, t -> t.getRowCount() > 0) != null);
    // doClick opens a modal dialog and blocks the EDT, so it is queued rather than run through
    // invokeAndWait.
    SwingUtilities.invokeLater(() -> ((AbstractButton)named(myFrame, "Install...")).doClick());
    waitFor(() -> dialog() != null);
    JDialog dialog = dialog();
    String[] input = {"made-pkg", "1.0.0", "--no-save"};
    SwingUtilities.invokeAndWait(() -> {
      // Each setText fills the first empty field, so the next pass finds the next one: name,
      // version, then options.
      for (String text : input) find(dialog, JTextField.class, f -> f.getText().isEmpty()).setText(text);
    });
    click(dialog, "OK");
    waitFor(() -> find(myFrame, JLabel.class, l -> l.getText().contains("Exit code: 1")) != null);
    // The error label is HTML, so the command line ends in <br> instead of a newline.
    assertTrue(onEdt(() -> find(myFrame, JLabel.class, l -> l.getText().contains("install made-pkg@1.0.0 --no-save<br>")) != null));
    // the table still shows a row and the buttons whole
    assertTrue(onEdt(() -> find(myFrame, JTable.class, t -> true).getVisibleRect().height) >= 16);
    assertTrue(onEdt(() -> named(myFrame, "Uninstall").getVisibleRect().height == named(myFrame, "Uninstall").getHeight()));
  }

  @Test
  public void archiveSourcesBecomeTheCoreLibrary() throws Exception {
    setUpCoreSources(ARCHIVE, archive().getPath());
    ScriptingLibraryModel library = JSLibraryManager.getInstance(myProject).getLibraryByName(LIBRARY);
    assertEquals(NODE_CORE_MODULE_FRAMEWORK_NAME, library.getFrameworkDescriptor().getFrameworkName());
    assertTrue(JSLibraryMappings.getInstance(myProject).isLibraryApplicableForFile(LIBRARY, myProject.getBaseDir()));
    NodeCoreModulesManager manager = NodeCoreModulesManager.getInstance(myProject);
    assertEquals(List.of("events", "fs"), manager.listCoreModuleNames().stream().sorted().toList());
    // The archive is unpacked under the system path as
    // extLibs/nodejs-VERSION-src/core-modules-sources, and module files are taken from its lib
    // folder.
    assertEquals(System.getProperty("idea.system.path") + "/extLibs/nodejs-" + VERSION + "-src/core-modules-sources/lib/fs.js",
                 manager.findCoreModuleFileByName("fs", myProject.getBaseDir()).getPath());
  }

  @Test
  public void directorySourcesReplaceTheOlderCoreLibraryScope() throws Exception {
    String old = "Node.js v0.10.0 Core Modules";
    JSLibraryManager.getInstance(myProject).createLibrary(old, VirtualFile.EMPTY_ARRAY, VirtualFile.EMPTY_ARRAY, new String[0],
                                                         ScriptingLibraryModel.LibraryLevel.GLOBAL, false)
      .setFrameworkDescriptor(new ScriptingFrameworkDescriptor(NODE_CORE_MODULE_FRAMEWORK_NAME, "v0.10.0"));
    JSLibraryMappings mappings = JSLibraryMappings.getInstance(myProject);
    mappings.associateWithProject(old);
    setUpCoreSources(DIRECTORY, sources().getPath());
    // Setting up the new sources removes the older library from the project's scope.
    assertFalse(mappings.isLibraryApplicableForFile(old, myProject.getBaseDir()));
    assertNotNull(NodeCoreModulesManager.getInstance(myProject).findCoreModuleFileByName("events", myProject.getBaseDir()));
  }

  @Test
  public void urlSourcesAreDownloadedAndCoreModuleStackLinesLinkToThem() throws Exception {
    // Before any sources are set up, core module stack lines get no links.
    assertEquals(List.of(), coreModuleLinks());
    byte[] archive = Files.readAllBytes(archive().toPath());
    // Port 0 takes any free local port. The handler serves the archive bytes for one path.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/node.tar.gz", exchange -> {
      exchange.sendResponseHeaders(200, archive.length);
      exchange.getResponseBody().write(archive);
      exchange.close();
    });
    server.start();
    try {
      setUpCoreSources(URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/node.tar.gz");
    }
    finally {
      // Stopped right after setup, since the download finishes inside setUpCoreSources.
      server.stop(0);
    }
    String fs = NodeCoreModulesManager.getInstance(myProject).findCoreModuleFileByName("fs", null).getPath();
    List<String> links = coreModuleLinks();
    assertFalse(links.isEmpty());
    for (String link : links) {
      assertTrue(link, link.matches("node:fs:(\\d+)(:\\d+)? " + Pattern.quote(fs) + ":\\1"));
    }
  }

  /** Runs a script that fails in fs, as a user's Run does; the console's links from core module lines, as "text file:line". */
  private List<String> coreModuleLinks() throws Exception {
    write("fails.js", "require('fs').readFileSync('/no/such');\n");
    NodeJSRunConfigurationType type = ConfigurationTypeUtil.findConfigurationType(NodeJSRunConfigurationType.class);
    RunnerAndConfigurationSettings settings = RunManager.getInstance(myProject).createRunConfiguration("fails", type.getDefaultConfigurationFactory());
    settings.getConfiguration().readExternal(new Element("configuration").setAttribute("path-to-node", NODE)
      .setAttribute("working-dir", myProjectDir.getPath()).setAttribute("path-to-js-file", "fails.js"));
    RunContentDescriptor descriptor = ProgramRunnerUtil.execute(myProject, settings, DefaultRunExecutor.getRunExecutorInstance());
    assertTrue(descriptor.getProcessHandler().waitFor(30000));
    ConsoleView console = descriptor.getExecutionConsole();
    List<String> links = new ArrayList<>();
    for (Filter.Result result : console.getHyperlinks()) {
      OpenFileHyperlinkInfo info = (OpenFileHyperlinkInfo)result.getHyperlinkInfo();
      String text = console.getText().substring(result.getHighlightStartOffset(), result.getHighlightEndOffset());
      // getLine is zero-based, so 1 is added to compare with the one-based line in the text.
      if (text.startsWith("node:")) links.add(text + " " + info.getVirtualFile().getPath() + ":" + (info.getLine() + 1));
    }
    return links;
  }

  @Test
  public void eachOptionReportsBadInput() throws Exception {
    // Creates empty/lib and keeps empty: a root that has a lib folder with no sources in it.
    File emptyLib = myTemp.newFolder("empty", "lib").getParentFile();
    JDialog dialog = openSetupDialog();
    assertValidation(dialog, URL, "", "Download URL is empty.");
    assertValidation(dialog, URL, "no url", "Malformed URL");
    assertValidation(dialog, ARCHIVE, "/no/such.tar.gz", "Path to archive file is incorrect.");
    assertValidation(dialog, DIRECTORY, "/no/such/dir", "Path to source root directory is incorrect.");
    assertValidation(dialog, DIRECTORY, myProjectDir.getPath(),
                     "Node.js source files are expected to be in\n" + myProjectDir + "/lib directory.");
    assertValidation(dialog, DIRECTORY, emptyLib.getPath(), "No Node.js core module source files found.");
    click(dialog, "Cancel");
    // After Cancel, no library exists, so none of the failed inputs created one.
    assertEquals(0, JSLibraryManager.getInstance(myProject).getAllLibraries().length);
  }

  private File sources() throws Exception {
    for (String path : new String[]{"lib/fs.js", "lib/events.js", "doc/api/fs.json", "src/node.cc"}) {
      // Each file gets the same JS body. The tree has lib sources, which become modules fs and
      // events, plus doc and src files that are not modules.
      write("../node-" + VERSION + "/" + path, "exports.x = 1;\n");
    }
    return new File(myProjectDir.getParentFile(), "node-" + VERSION);
  }

  private File archive() throws Exception {
    File sources = sources(), archive = new File(sources.getParentFile(), "node.tar.gz");
    // tar must be on the PATH. The archive has one top folder, node-VERSION, as a source release
    // does.
    assertEquals(0, new ProcessBuilder("tar", "czf", archive.getPath(), "-C", sources.getParent(), sources.getName()).start().waitFor());
    return archive;
  }

  private void openPage() throws Exception {
    // The page is built from the registered projectConfigurable entry, so its id and instance
    // class come from the plugin descriptor as in the IDE.
    for (Element element : PluginManagerCore.getExtensionElements("com.intellij.projectConfigurable")) {
      if (NodeSettingsConfigurable.ID.equals(element.getAttributeValue("id"))) {
        myConfigurable = (NodeSettingsConfigurable)PluginManagerCore.newInstance(element.getAttributeValue("instance"), myProject);
      }
    }
    SwingUtilities.invokeAndWait(() -> {
      myFrame = new JFrame(myConfigurable.getDisplayName());
      myFrame.add(myConfigurable.createComponent());
      // reset loads the stored settings into the new component before it is shown.
      myConfigurable.reset();
      myFrame.setSize(800, 600);
      myFrame.setVisible(true);
    });
    type(NODE);
    // The version text shows the page has probed the typed interpreter.
    waitFor(myFrame, VERSION);
  }

  private JDialog openSetupDialog() throws Exception {
    openPage();
    waitFor(myFrame, "Configure...");
    // Queued for the same reason as the Install... click: the setup dialog is modal.
    SwingUtilities.invokeLater(() -> ((AbstractButton)named(myFrame, "Configure...")).doClick());
    waitFor(() -> dialog() != null);
    return dialog();
  }

  private void setUpCoreSources(String option, String location) throws Exception {
    JDialog dialog = openSetupDialog();
    choose(dialog, option, location);
    click(dialog, "Configure");
    // Setup ends when the page shows this message, after any download and unpacking.
    waitFor(myFrame, LIBRARY + " is set up.");
  }

  private static void choose(JDialog dialog, String option, String text) throws Exception {
    click(dialog, option);
    // After switching options, the field for that option may not be showing or editable yet, so
    // the test waits for it.
    waitFor(() -> find(dialog, JTextField.class, f -> f.isShowing() && f.isEditable()) != null);
    SwingUtilities.invokeAndWait(() -> find(dialog, JTextField.class, Component::isShowing).setText(text));
  }

  private static void assertValidation(JDialog dialog, String option, String text, String message) throws Exception {
    choose(dialog, option, text);
    click(dialog, "Configure");
    waitFor(dialog, message);
    // Checks that the message is not clipped: its shown size must be at least its preferred size.
    Dimension shown = onEdt(() -> named(dialog, message).getSize()), whole = onEdt(() -> named(dialog, message).getPreferredSize());
    assertTrue(message, shown.width >= whole.width && shown.height >= whole.height);
  }

  private void type(String text) throws Exception {
    SwingUtilities.invokeAndWait(() -> find(myFrame, TextFieldWithHistory.class, f -> true).setText(text));
  }

  private static void click(Container root, String text) throws Exception {
    SwingUtilities.invokeAndWait(() -> ((AbstractButton)named(root, text)).doClick());
  }

  /**
   * Matches the exact text of a showing label, button or text area. Other components compare with
   * null and never match.
   */
  private static JComponent named(Container root, String text) {
    return find(root, JComponent.class, c -> c.isShowing() && text.equals(
      c instanceof JLabel ? ((JLabel)c).getText() : c instanceof AbstractButton ? ((AbstractButton)c).getText()
                                                  : c instanceof JTextArea ? ((JTextArea)c).getText() : null));
  }

  /**
   * Returns the first showing JDialog. The tests keep at most one open.
   */
  private static JDialog dialog() {
    for (Window window : Window.getWindows()) {
      if (window instanceof JDialog && window.isShowing()) return (JDialog)window;
    }
    return null;
  }

  /**
   * Depth-first, checking the root before its children. Returns null when nothing matches.
   */
  private static <T> T find(Component root, Class<T> type, Predicate<T> condition) {
    if (type.isInstance(root) && condition.test(type.cast(root))) return type.cast(root);
    for (Component child : root instanceof Container ? ((Container)root).getComponents() : new Component[0]) {
      T found = find(child, type, condition);
      if (found != null) return found;
    }
    return null;
  }

  private static void waitFor(Container root, String text) throws Exception {
    waitFor(() -> named(root, text) != null);
  }

  private static void waitFor(Callable<Boolean> condition) throws Exception {
    // Checks the condition on the EDT every 100 ms and fails with "timed out" after 30 seconds.
    for (long end = System.currentTimeMillis() + 30000; !onEdt(condition); Thread.sleep(100)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
    }
  }

  private static <T> T onEdt(Callable<T> callable) throws Exception {
    FutureTask<T> task = new FutureTask<>(callable);
    SwingUtilities.invokeAndWait(task);
    // get rethrows any exception from the callable, wrapped in an ExecutionException.
    return task.get();
  }
}
