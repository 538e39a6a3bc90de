package com.jetbrains.nodejs.debug;

import com.intellij.chromeConnector.connection.DebugEventAdapter;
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
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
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
  private final List<AutoCloseable> myResources = new ArrayList<>();

  @After
  public void release() throws Exception {
    for (AutoCloseable resource : myResources) resource.close();
  }

  private ServerSocket listen() throws Exception {
    ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    server.setSoTimeout(20000);
    myResources.add(server);
    return server;
  }

  private RunnerAndConfigurationSettings remote(int port) {
    NodeJSRemoteDebugConfigurationType type = ConfigurationTypeUtil.findConfigurationType(NodeJSRemoteDebugConfigurationType.class);
    RunnerAndConfigurationSettings settings = RunManager.getInstance(myProject).createRunConfiguration("remote", type.getDefaultConfigurationFactory());
    ((NodeJSRemoteDebugConfiguration)settings.getConfiguration()).setPort(port);
    return settings;
  }

  private RunContentDescriptor debug(RunnerAndConfigurationSettings settings) throws Exception {
    RunContentDescriptor descriptor = ProgramRunnerUtil.execute(myProject, settings, DefaultDebugExecutor.getDebugExecutorInstance());
    ProcessHandler handler = descriptor.getProcessHandler();
    myResources.add(handler::destroyProcess);
    return descriptor;
  }

  private NodeJSDebugProcess process(String name) {
    for (XDebugSession session : XDebuggerManager.getInstance(myProject).getDebugSessions()) {
      if (name.equals(session.getRunProfile().getName())) return (NodeJSDebugProcess)session.getDebugProcess();
    }
    throw new AssertionError("no session " + name);
  }

  private static String xml(NodeJSRemoteDebugConfiguration configuration) {
    Element element = new Element("configuration");
    configuration.writeExternal(element);
    return new XMLOutputter().outputString(element);
  }

  @Test
  public void remoteEditorRoundTripsHostAndPortAndItsPanelOpens() throws Exception {
    NodeJSRemoteDebugConfiguration source = (NodeJSRemoteDebugConfiguration)remote(9229).getConfiguration();
    source.setHost("localhost");
    NodeJSRemoteDebugConfiguration target = (NodeJSRemoteDebugConfiguration)remote(5858).getConfiguration();
    SwingUtilities.invokeAndWait(() -> {
      try {
        @SuppressWarnings("unchecked")
        SettingsEditor<NodeJSRemoteDebugConfiguration> editor = (SettingsEditor<NodeJSRemoteDebugConfiguration>)source.getConfigurationEditor();
        JPanel panel = (JPanel)editor.getComponent();
        editor.resetFrom(source);
        editor.applyTo(target);
        assertEquals(xml(source), xml(target));
        ((JTextField)panel.getComponent(1)).setText("other.host");
        ((PortField)panel.getComponent(3)).setText("no port");
        editor.applyTo(target);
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
    assertEquals(9229, target.getPort());
  }

  @Test
  public void remoteXmlRoundTripsAndSkipsDefaults() throws Exception {
    NodeJSRemoteDebugConfiguration configuration = (NodeJSRemoteDebugConfiguration)remote(5858).getConfiguration();
    assertEquals("<configuration><node-js-remote-debug /></configuration>", xml(configuration));
    String saved = "<configuration><node-js-remote-debug host=\"localhost\" debug-port=\"9229\" /></configuration>";
    configuration.readExternal(new SAXBuilder().build(new StringReader(saved)).getRootElement());
    assertEquals("localhost", configuration.getHost());
    assertEquals(9229, configuration.getPort());
    assertEquals(saved, xml(configuration));
  }

  @Test
  public void debuggingRemoteConfigurationAttachesAndEndsWhenConnectionCloses() throws Exception {
    ServerSocket server = listen();
    RunContentDescriptor descriptor = debug(remote(server.getLocalPort()));
    try (Socket ignored = server.accept()) {
      assertFalse(descriptor.getProcessHandler().waitFor(300));
    }
    assertTrue(descriptor.getProcessHandler().waitFor(10000));
  }

  @Test
  public void debuggingNodeScriptConnectsToItAndStartsAnnouncedSlave() throws Exception {
    ServerSocket slaveServer = listen();
    write("app.js", "console.log('waits for a debugger first');\n");
    // the node the configuration runs announces a slave on stderr, as a cluster master does, then becomes node
    File node = write("node.sh", "#!/bin/sh\necho 'Debugger listening on port " + slaveServer.getLocalPort() + "' >&2\n" +
                                 "exec /usr/bin/node \"$@\"\n");
    assertTrue(node.setExecutable(true));
    NodeJSRunConfigurationType type = ConfigurationTypeUtil.findConfigurationType(NodeJSRunConfigurationType.class);
    RunnerAndConfigurationSettings settings = RunManager.getInstance(myProject).createRunConfiguration("app", type.getDefaultConfigurationFactory());
    settings.getConfiguration().readExternal(new Element("configuration").setAttribute("path-to-node", node.getPath())
      .setAttribute("working-dir", myProjectDir.getPath()).setAttribute("path-to-js-file", "app.js"));

    RunContentDescriptor descriptor = debug(settings);
    NodeJSDebugProcess master = process("app");
    CountDownLatch closed = new CountDownLatch(1);
    master.getConnection().addDebugListener(new DebugEventAdapter() {
      @Override
      public void disconnected() {
        closed.countDown();
      }
    }, master);
    myResources.add(0, slaveServer.accept());
    SwingUtilities.invokeAndWait(() -> { });
    assertTrue(((NodeJSRemoteDebugConfiguration)process("app slave #1").getSession().getRunProfile()).isNodeWorkerProcess());

    assertFalse(closed.await(300, TimeUnit.MILLISECONDS));
    descriptor.getProcessHandler().destroyProcess();
    assertTrue(closed.await(10, TimeUnit.SECONDS));
    assertTrue(descriptor.getProcessHandler().waitFor(10000));
    assertTrue(descriptor.getExecutionConsole().getText().contains("Debugger listening on ws://127.0.0.1:"));
  }

  @Test
  public void fileFinderMapsCoreModulesAbsolutePathsAndContentRootUrls() throws Exception {
    VirtualFile fs = LocalFileSystem.getInstance().findFileByIoFile(write("../core/lib/fs.js", ""));
    ScriptingLibraryModel library = JSLibraryManager.getInstance(myProject).createLibrary(
      "Node.js v20 Core Modules", new VirtualFile[]{fs.getParent()},
      VirtualFile.EMPTY_ARRAY, new String[0], ScriptingLibraryModel.LibraryLevel.GLOBAL, true);
    library.setFrameworkDescriptor(new ScriptingFrameworkDescriptor(NodeCoreModulesManager.NODE_CORE_MODULE_FRAMEWORK_NAME, "20"));
    VirtualFile app = LocalFileSystem.getInstance().findFileByIoFile(write("src/app.js", ""));
    NodeJSFileFinder finder = new NodeJSFileFinder(myProject);

    assertEquals(fs, finder.findFile(new LocalFileUrl("fs.js"), myProject));
    assertNull(finder.findFile(new LocalFileUrl("net.js"), myProject));
    assertEquals(app, finder.findFile(new LocalFileUrl(app.getPath()), myProject));
    assertEquals(app, finder.findFile(new LocalFileUrl("/srv/site/src/app.js"), myProject));
    assertNull(finder.findFile(new LocalFileUrl("/srv/site/src/none.js"), myProject));
    assertEquals(Collections.singletonList(new LocalFileUrl("fs.js")), finder.getRemoteUrls(fs));
    assertEquals(Collections.singletonList(new LocalFileUrl(app.getPath())), finder.getRemoteUrls(app));
  }

  @Test
  public void sourceMapIsFoundFromCommentDataUriOrMapFileBeside() throws Exception {
    ServerSocket server = listen();
    debug(remote(server.getLocalPort()));
    myResources.add(0, server.accept());
    NodeJSDebugProcess process = process("remote");
    assertTrue(process.getLineBreakpointManager().getAnyFirstLineBreakpoint().getCondition().contains("sourceMappingURL"));

    write("out/maps/a.js.map", map("a.ts"));
    assertEquals("[a.ts]", sources(process, write("out/a.js", "var a;\n//# sourceMappingURL=maps/a.js.map\n"), false));
    String data = Base64.getEncoder().encodeToString(map("b.ts").getBytes("UTF-8"));
    assertEquals("[b.ts]", sources(process, write("out/b.js", "var b;\n//@ sourceMappingURL=data:application/json;base64," + data), true));
    write("out/c.js.map", map("c.ts"));
    assertEquals("[c.ts]", sources(process, write("out/c.js", "var c;\n"), true));
    File d = write("out/d.js", "var d;\n");
    assertTrue(write("out/d.js.map", map("d.ts")).setLastModified(d.lastModified() - 10000));
    assertNull(sources(process, d, true));
    assertNull(sources(process, write("out/e.js", "var e;\n"), true));
  }

  private static String map(String source) {
    return "{\"version\":3,\"sources\":[\"" + source + "\"],\"mappings\":\"\"}";
  }

  /** Plays the VM stopping on the script's first line, at the any-first-line breakpoint or as the first script. */
  private static String sources(NodeJSDebugProcess process, File file, boolean atAnyFirstLineBreakpoint) {
    Breakpoint breakpoint = process.getLineBreakpointManager().getAnyFirstLineBreakpoint();
    Script script = new Script(new LocalFileUrl(file.getPath()), 0);
    process.getSyntheticSuspend(new SuspendContext(atAnyFirstLineBreakpoint ? Collections.singletonList(breakpoint)
                                                                            : Collections.<Breakpoint>emptyList()), script);
    return script.getSourceMap() == null ? null : script.getSourceMap().getSources().toString();
  }
}
