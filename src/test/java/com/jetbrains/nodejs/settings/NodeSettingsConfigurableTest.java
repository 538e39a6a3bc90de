package com.jetbrains.nodejs.settings;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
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
import com.sun.net.httpserver.HttpServer;

import java.awt.*;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.*;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

import static com.jetbrains.nodejs.library.NodeCoreModulesManager.NODE_CORE_MODULE_FRAMEWORK_NAME;
import static org.junit.Assert.*;

/** The settings page (J5), core sources from its Configure... dialog (J6), console links to them (J4). */
public class NodeSettingsConfigurableTest extends NodeTestCase {
  private static final String NODE = "/usr/bin/node";
  private static final String VERSION = NodeVersionView.getNodeInterpreterVersion(NODE);
  private static final String LIBRARY = NodeSettingsUtil.getCoreLibraryName(VERSION);
  private static final String URL = "Download from the Internet", ARCHIVE = "Archive file", DIRECTORY = "Directory";
  private NodeSettingsConfigurable myConfigurable;
  private JFrame myFrame;

  @After
  public void closePage() throws Exception {
    if (myFrame != null) SwingUtilities.invokeAndWait(myFrame::dispose);
    NodeSettingsUtil.storeSettings(new NodeSettings(NODE));
  }

  @Test
  public void pageShowsVersionPackagesAndStoresInterpreter() throws Exception {
    openPage();
    waitFor(() -> find(myFrame, JTable.class, t -> t.getRowCount() > 0) != null);
    type("/no/such/node");
    waitFor(myFrame, "not found");
    assertTrue(myConfigurable.isModified());
    myConfigurable.apply();
    assertEquals("/no/such/node", NodeSettingsUtil.getSettings().getInterpreterPath());
    assertFalse(myConfigurable.isModified());

    type(NODE);
    waitFor(myFrame, VERSION);
    assertTrue(myConfigurable.isModified());
    SwingUtilities.invokeAndWait(myConfigurable::reset);
    waitFor(myFrame, "not found");
    assertFalse(myConfigurable.isModified());
  }

  @Test
  public void archiveSourcesBecomeTheCoreLibrary() throws Exception {
    setUpCoreSources(ARCHIVE, archive().getPath());
    ScriptingLibraryModel library = JSLibraryManager.getInstance(myProject).getLibraryByName(LIBRARY);
    assertEquals(NODE_CORE_MODULE_FRAMEWORK_NAME, library.getFrameworkDescriptor().getFrameworkName());
    assertTrue(JSLibraryMappings.getInstance(myProject).isLibraryApplicableForFile(LIBRARY, myProject.getBaseDir()));
    NodeCoreModulesManager manager = NodeCoreModulesManager.getInstance(myProject);
    assertEquals(List.of("events", "fs"), manager.listCoreModuleNames().stream().sorted().toList());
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
    assertFalse(mappings.isLibraryApplicableForFile(old, myProject.getBaseDir()));
    assertNotNull(NodeCoreModulesManager.getInstance(myProject).findCoreModuleFileByName("events", myProject.getBaseDir()));
  }

  @Test
  public void urlSourcesAreDownloadedAndCoreModuleStackLinesLinkToThem() throws Exception {
    String line = "    at Object.openSync (node:fs:573:18)\n";
    assertNull(new NodeJSFilter(myProject).applyFilter(line, line.length()));
    byte[] archive = Files.readAllBytes(archive().toPath());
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
      server.stop(0);
    }
    Filter.Result result = new NodeJSFilter(myProject).applyFilter(line, line.length());
    assertEquals("node:fs:573:18", line.substring(result.getHighlightStartOffset(), result.getHighlightEndOffset()));
    OpenFileHyperlinkInfo info = (OpenFileHyperlinkInfo)result.getHyperlinkInfo();
    assertEquals(NodeCoreModulesManager.getInstance(myProject).findCoreModuleFileByName("fs", null), info.getVirtualFile());
    assertEquals(572, info.getLine());
  }

  @Test
  public void eachOptionReportsBadInput() throws Exception {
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
    assertEquals(0, JSLibraryManager.getInstance(myProject).getAllLibraries().length);
  }

  private File sources() throws Exception {
    for (String path : new String[]{"lib/fs.js", "lib/events.js", "doc/api/fs.json", "src/node.cc"}) {
      write("../node-" + VERSION + "/" + path, "exports.x = 1;\n");
    }
    return new File(myProjectDir.getParentFile(), "node-" + VERSION);
  }

  private File archive() throws Exception {
    File sources = sources(), archive = new File(sources.getParentFile(), "node.tar.gz");
    assertEquals(0, new ProcessBuilder("tar", "czf", archive.getPath(), "-C", sources.getParent(), sources.getName()).start().waitFor());
    return archive;
  }

  private void openPage() throws Exception {
    for (Element element : PluginManagerCore.getExtensionElements("com.intellij.projectConfigurable")) {
      if (NodeSettingsConfigurable.ID.equals(element.getAttributeValue("id"))) {
        myConfigurable = (NodeSettingsConfigurable)PluginManagerCore.newInstance(element.getAttributeValue("instance"), myProject);
      }
    }
    SwingUtilities.invokeAndWait(() -> {
      myFrame = new JFrame(myConfigurable.getDisplayName());
      myFrame.add(myConfigurable.createComponent());
      myConfigurable.reset();
      myFrame.setSize(800, 600);
      myFrame.setVisible(true);
    });
    type(NODE);
    waitFor(myFrame, VERSION);
  }

  private JDialog openSetupDialog() throws Exception {
    openPage();
    waitFor(myFrame, "Configure...");
    SwingUtilities.invokeLater(() -> ((AbstractButton)named(myFrame, "Configure...")).doClick());
    waitFor(() -> dialog() != null);
    return dialog();
  }

  private void setUpCoreSources(String option, String location) throws Exception {
    JDialog dialog = openSetupDialog();
    choose(dialog, option, location);
    click(dialog, "Configure");
    waitFor(myFrame, LIBRARY + " is set up.");
  }

  private static void choose(JDialog dialog, String option, String text) throws Exception {
    click(dialog, option);
    waitFor(() -> find(dialog, JTextField.class, f -> f.isShowing() && f.isEditable()) != null);
    SwingUtilities.invokeAndWait(() -> find(dialog, JTextField.class, Component::isShowing).setText(text));
  }

  private static void assertValidation(JDialog dialog, String option, String text, String message) throws Exception {
    choose(dialog, option, text);
    click(dialog, "Configure");
    waitFor(dialog, message);
  }

  private void type(String text) throws Exception {
    SwingUtilities.invokeAndWait(() -> find(myFrame, TextFieldWithHistory.class, f -> true).setText(text));
  }

  private static void click(Container root, String text) throws Exception {
    SwingUtilities.invokeAndWait(() -> ((AbstractButton)named(root, text)).doClick());
  }

  private static JComponent named(Container root, String text) {
    return find(root, JComponent.class, c -> c.isShowing() && text.equals(
      c instanceof JLabel ? ((JLabel)c).getText() : c instanceof AbstractButton ? ((AbstractButton)c).getText() : null));
  }

  private static JDialog dialog() {
    for (Window window : Window.getWindows()) {
      if (window instanceof JDialog && window.isShowing()) return (JDialog)window;
    }
    return null;
  }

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
    for (long end = System.currentTimeMillis() + 30000; !onEdt(condition); Thread.sleep(100)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
    }
  }

  private static <T> T onEdt(Callable<T> callable) throws Exception {
    FutureTask<T> task = new FutureTask<>(callable);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }
}
