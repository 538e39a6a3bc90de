/*
 * Exercises Node.js debugging end to end. Helpers start real node processes, build remote-attach
 * and script run configurations, launch them under the debug executor, and look up the resulting
 * debug process by run profile name. Every started node process and debug session handler is
 * recorded in myResources and closed after each test, with session handlers placed ahead of node
 * processes. The tests cover the remote configuration's editor and XML form, attaching to a node
 * started with --inspect and ending with it, a launched script that announces a worker port on
 * stderr, mapping runtime URLs to files, and finding source maps for loaded scripts.
 */
package com.jetbrains.nodejs.debug;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.PortField;
import com.intellij.util.LocalFileUrl;
import com.intellij.webcore.ScriptingFrameworkDescriptor;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.javascript.debugger.Breakpoint;
import com.jetbrains.javascript.debugger.Script;
import com.jetbrains.javascript.debugger.SuspendContext;
import com.jetbrains.nodejs.NodeTestCase;
import com.jetbrains.nodejs.library.NodeCoreModulesManager;
import com.jetbrains.nodejs.run.NodeJSRunConfigurationType;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class NodeJSDebugTest extends NodeTestCase {
  /**
   * Closers for everything a test started. release runs them in list order, so entries inserted at
   * the front (debug session handlers) close before entries appended at the end (node processes).
   */
  private final List<AutoCloseable> myResources = new ArrayList<>();

  @After
  public void release() throws Exception {
    for (AutoCloseable resource : myResources) resource.close();
  }

  /**
   * Binding port 0 on the loopback address makes the OS pick an unused port. The socket closes on
   * leaving the try block, so the number is free for node's --inspect or for a remote
   * configuration that should find nothing listening.
   */
  private static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return socket.getLocalPort();
    }
  }

  /** Starts a node of the test's own, as a user does before attaching to it; its output goes to out.txt and err.txt. */
  private Process node(String... args) throws Exception {
    // Arguments follow the fixed interpreter path: node("--inspect=9300", "server.js") runs
    // /usr/bin/node --inspect=9300 server.js in the project folder.
    List<String> command = new ArrayList<>(Collections.singletonList("/usr/bin/node"));
    Collections.addAll(command, args);
    Process node = new ProcessBuilder(command).directory(myProjectDir)
      .redirectOutput(new File(myProjectDir, "out.txt")).redirectError(new File(myProjectDir, "err.txt")).start();
    // Registering destroyForcibly makes release kill node even when a test fails before the
    // process exits.
    myResources.add(node::destroyForcibly);
    return node;
  }

  private String read(String relativePath) throws Exception {
    return new String(Files.readAllBytes(new File(myProjectDir, relativePath).toPath()), StandardCharsets.UTF_8);
  }

  private RunnerAndConfigurationSettings remote(int port) {
    NodeJSRemoteDebugConfigurationType type = ConfigurationTypeUtil.findConfigurationType(NodeJSRemoteDebugConfigurationType.class);
    // Only the port is set, so the host stays at the configuration's default.
    RunnerAndConfigurationSettings settings = RunManager.getInstance(myProject).createRunConfiguration("remote", type.getDefaultConfigurationFactory());
    ((NodeJSRemoteDebugConfiguration)settings.getConfiguration()).setPort(port);
    return settings;
  }

  private RunnerAndConfigurationSettings script(String name, String nodePath, String jsFile) throws Exception {
    NodeJSRunConfigurationType type = ConfigurationTypeUtil.findConfigurationType(NodeJSRunConfigurationType.class);
    RunnerAndConfigurationSettings settings = RunManager.getInstance(myProject).createRunConfiguration(name, type.getDefaultConfigurationFactory());
    // The run configuration reads its fields from XML attributes, as it would from a saved
    // project. The fixed parameters "one two" reach the script as process.argv.slice(2), which the
    // worker test finds in the console.
    settings.getConfiguration().readExternal(new Element("configuration").setAttribute("path-to-node", nodePath)
      .setAttribute("working-dir", myProjectDir.getPath()).setAttribute("path-to-js-file", jsFile)
      .setAttribute("application-parameters", "one two"));
    return settings;
  }

  private RunContentDescriptor debug(RunnerAndConfigurationSettings settings) throws Exception {
    RunContentDescriptor descriptor = ProgramRunnerUtil.execute(myProject, settings, DefaultDebugExecutor.getDebugExecutorInstance());
    ProcessHandler handler = descriptor.getProcessHandler();
    // Inserting at index 0 instead of appending makes release destroy this session before any node
    // process started by node().
    myResources.add(0, handler::destroyProcess);
    return descriptor;
  }

  private NodeJSDebugProcess process(String name) {
    for (XDebugSession session : XDebuggerManager.getInstance(myProject).getDebugSessions()) {
      // Returns the first session whose run profile name matches exactly, such as "app" or "app
      // slave #1". If no session matches, the test fails with an AssertionError.
      if (name.equals(session.getRunProfile().getName())) return (NodeJSDebugProcess)session.getDebugProcess();
    }
    throw new AssertionError("no session " + name);
  }

  private static String xml(NodeJSRemoteDebugConfiguration configuration) {
    Element element = new Element("configuration");
    configuration.writeExternal(element);
    // Serialises through writeExternal, so two configurations are compared by their stored form,
    // including which attributes are left out.
    return new XMLOutputter().outputString(element);
  }

  @Test
  public void remoteEditorRoundTripsHostAndPortAndItsPanelOpens() throws Exception {
    NodeJSRemoteDebugConfiguration source = (NodeJSRemoteDebugConfiguration)remote(9229).getConfiguration();
    source.setHost("localhost");
    NodeJSRemoteDebugConfiguration target = (NodeJSRemoteDebugConfiguration)remote(5858).getConfiguration();
    // Editor creation, reset and apply run on the Swing event thread. Checked exceptions are
    // wrapped because Runnable cannot throw them, and invokeAndWait then fails the test with them.
    SwingUtilities.invokeAndWait(() -> {
      try {
        @SuppressWarnings("unchecked")
        SettingsEditor<NodeJSRemoteDebugConfiguration> editor = (SettingsEditor<NodeJSRemoteDebugConfiguration>)source.getConfigurationEditor();
        JPanel panel = (JPanel)editor.getComponent();
        editor.resetFrom(source);
        editor.applyTo(target);
        // target was created with port 5858. After resetFrom(source) and applyTo it holds host
        // localhost and port 9229, so both XML forms match.
        assertEquals(xml(source), xml(target));
        ((JTextField)panel.getComponent(1)).setText("other.host");
        ((PortField)panel.getComponent(3)).setText("no port");
        editor.applyTo(target);
        // The panel is shown only when a display exists; headless runs skip this part.
        if (!GraphicsEnvironment.isHeadless()) {
          JFrame frame = new JFrame("Node.js Remote Debug");
          frame.add(panel);
          frame.pack();
          frame.setVisible(true);
          assertTrue(panel.isShowing());
          frame.dispose();
        }
      }
      catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    assertEquals("other.host", target.getHost());
    // The host change is taken, while the unparsable port text leaves target at the 9229 applied
    // earlier.
    assertEquals(9229, target.getPort());
  }

  @Test
  public void remoteXmlRoundTripsAndSkipsDefaults() throws Exception {
    NodeJSRemoteDebugConfiguration configuration = (NodeJSRemoteDebugConfiguration)remote(5858).getConfiguration();
    // Port 5858 with no host writes an empty node-js-remote-debug element, so default values are
    // left out of the stored form.
    assertEquals("<configuration><node-js-remote-debug /></configuration>", xml(configuration));
    String saved = "<configuration><node-js-remote-debug host=\"localhost\" debug-port=\"9229\" /></configuration>";
    configuration.readExternal(new SAXBuilder().build(new StringReader(saved)).getRootElement());
    assertEquals("localhost", configuration.getHost());
    assertEquals(9229, configuration.getPort());
    // Non-default values are written back under the same attribute names and in the same order as
    // they were read.
    assertEquals(saved, xml(configuration));
  }

  @Test
  public void remoteConfigurationAttachesToRunningNodeAndEndsWithIt() throws Exception {
    int port = freePort();
    write("server.js", "setTimeout(() => console.log('served'), 2000);\n");
    // The script's 2-second timer keeps node alive long enough for the configuration to attach.
    Process node = node("--inspect=" + port, "server.js");
    RunContentDescriptor descriptor = debug(remote(port));
    // At 300 ms the session is still running; it ends only after node itself exits, which is
    // checked below.
    assertFalse(descriptor.getProcessHandler().waitFor(300));
    assertTrue(node.waitFor(10, TimeUnit.SECONDS));
    assertEquals(0, node.exitValue());
    assertEquals("served\n", read("out.txt"));
    // Node prints this line on stderr when a debugger client connects, which shows the session
    // attached to this process.
    assertTrue(read("err.txt").contains("Debugger attached."));
    assertTrue(descriptor.getProcessHandler().waitFor(10000));

    // nothing listens on the port: the session ends
    assertTrue(debug(remote(freePort())).getProcessHandler().waitFor(10000));
  }

  @Test
  public void debuggingNodeScriptRunsItToItsEndAndStartsAnnouncedSlave() throws Exception {
    int slavePort = freePort();
    write("worker.js", "setTimeout(() => console.log('worked'), 2000);\n");
    // This node plays the announced worker. It already listens on slavePort and writes to out.txt,
    // not to the session console.
    Process slave = node("--inspect=" + slavePort, "worker.js");
    write("app.js", "console.log('app', process.argv.slice(2).join(' '));\n");
    // the node the configuration runs announces a slave on stderr, as a cluster master does, then becomes node
    File node = write("node.sh", "#!/bin/sh\necho 'Debugger listening on port " + slavePort + "' >&2\n" +
                                 "exec /usr/bin/node \"$@\"\n");
    // The wrapper must be executable to serve as path-to-node.
    assertTrue(node.setExecutable(true));

    RunContentDescriptor descriptor = debug(script("app", node.getPath(), "app.js"));
    ProcessHandler handler = process("app").getSession().getRunContentDescriptor().getProcessHandler();
    assertTrue(handler.waitFor(10000));
    assertEquals(Integer.valueOf(0), handler.getExitCode());
    String console = descriptor.getExecutionConsole().getText();
    assertTrue(console, console.contains("Debugger listening on ws://127.0.0.1:") && console.contains("app one two\n"));

    // Running an empty task on the event thread waits for pending UI work, so the session for the
    // announced port exists before it is looked up.
    SwingUtilities.invokeAndWait(() -> { });
    // The worker session is named after the parent run plus " slave #1", since it is the first
    // announced worker.
    NodeJSDebugProcess worker = process("app slave #1");
    assertTrue(((NodeJSRemoteDebugConfiguration)worker.getSession().getRunProfile()).isNodeWorkerProcess());
    assertTrue(slave.waitFor(10, TimeUnit.SECONDS));
    // Only the worker node writes out.txt, so "worked" shows the worker ran to its end while
    // attached.
    assertEquals("worked\n", read("out.txt"));
    assertTrue(worker.getProcessHandler().waitFor(10000));
  }

  @Test
  public void fileFinderMapsCoreModulesAbsolutePathsAndContentRootUrls() throws Exception {
    // fs.js is written in a folder beside the project folder, so it can be found only through the
    // core-modules library, not as a project file.
    VirtualFile fs = LocalFileSystem.getInstance().findFileByIoFile(write("../core/lib/fs.js", ""));
    ScriptingLibraryModel library = JSLibraryManager.getInstance(myProject).createLibrary(
      "Node.js v20 Core Modules", new VirtualFile[]{fs.getParent()},
      VirtualFile.EMPTY_ARRAY, new String[0], ScriptingLibraryModel.LibraryLevel.GLOBAL, true);
    // With this descriptor marking the library as Node core modules version "20", the bare name
    // fs.js resolves to the library file below.
    library.setFrameworkDescriptor(new ScriptingFrameworkDescriptor(NodeCoreModulesManager.NODE_CORE_MODULE_FRAMEWORK_NAME, "20"));
    VirtualFile app = LocalFileSystem.getInstance().findFileByIoFile(write("src/app.js", ""));
    NodeJSFileFinder finder = new NodeJSFileFinder(myProject);

    assertEquals(fs, finder.findFile(new LocalFileUrl("fs.js"), myProject));
    // A core module name with no file in the library gives null.
    assertNull(finder.findFile(new LocalFileUrl("net.js"), myProject));
    assertEquals(app, finder.findFile(new LocalFileUrl(app.getPath()), myProject));
    // A server path ending in src/app.js maps to the project's src/app.js. none.js, which has no
    // local file, gives null.
    assertEquals(app, finder.findFile(new LocalFileUrl("/srv/site/src/app.js"), myProject));
    assertNull(finder.findFile(new LocalFileUrl("/srv/site/src/none.js"), myProject));
    // The reverse mapping gives a core file its bare name and a project file its absolute local
    // path.
    assertEquals(Collections.singletonList(new LocalFileUrl("fs.js")), finder.getRemoteUrls(fs));
    assertEquals(Collections.singletonList(new LocalFileUrl(app.getPath())), finder.getRemoteUrls(app));
  }

  @Test
  public void sourceMapIsFoundFromCommentDataUriOrMapFileBeside() throws Exception {
    // The map sits in a subfolder and is reached through the relative sourceMappingURL comment in
    // a.js.
    write("out/maps/a.js.map", map("a.ts"));
    write("out/a.js", "console.log('a');\n//# sourceMappingURL=maps/a.js.map\n");
    RunContentDescriptor descriptor = debug(script("a", "/usr/bin/node", "out/a.js"));
    assertTrue(descriptor.getProcessHandler().waitFor(10000));
    NodeJSDebugProcess process = process("a");
    // After the run, the first script the process knows is a.js, carrying the sources of its map.
    assertEquals("[a.ts]", process.getScripts().get(0).getSourceMap().getSources().toString());
    // The any-first-line breakpoint's condition mentions sourceMappingURL; sources() below drives
    // the stop at this breakpoint for each later script.
    assertTrue(process.getLineBreakpointManager().getAnyFirstLineBreakpoint().getCondition().contains("sourceMappingURL"));

    // later scripts stop at the any-first-line breakpoint
    String data = Base64.getEncoder().encodeToString(map("b.ts").getBytes("UTF-8"));
    // b.js uses the older //@ form, with the map inlined as a base64 data URI.
    assertEquals("[b.ts]", sources(process, write("out/b.js", "var b;\n//@ sourceMappingURL=data:application/json;base64," + data)));
    write("out/c.js.map", map("c.ts"));
    // With no comment in the script, a file named after it plus .map in the same folder is used.
    assertEquals("[c.ts]", sources(process, write("out/c.js", "var c;\n")));
    File d = write("out/d.js", "var d;\n");
    // d.js.map is made 10 seconds older than d.js; such a stale map beside the script is ignored,
    // giving null.
    assertTrue(write("out/d.js.map", map("d.ts")).setLastModified(d.lastModified() - 10000));
    assertNull(sources(process, d));
    // No comment and no map file gives null.
    assertNull(sources(process, write("out/e.js", "var e;\n")));
  }

  private static String map(String source) {
    // The smallest version 3 map: one source name and empty mappings, which is enough to compare
    // getSources.
    return "{\"version\":3,\"sources\":[\"" + source + "\"],\"mappings\":\"\"}";
  }

  /** Plays the VM stopping on the script's first line at the any-first-line breakpoint. */
  private static String sources(NodeJSDebugProcess process, File file) {
    // Builds a suspend context naming only this breakpoint and a fresh Script for the file.
    // getSyntheticSuspend attaches any map it finds to that Script, which is read back after.
    Breakpoint breakpoint = process.getLineBreakpointManager().getAnyFirstLineBreakpoint();
    Script script = new Script(new LocalFileUrl(file.getPath()), 0);
    process.getSyntheticSuspend(new SuspendContext(Collections.singletonList(breakpoint)), script);
    return script.getSourceMap() == null ? null : script.getSourceMap().getSources().toString();
  }
}
