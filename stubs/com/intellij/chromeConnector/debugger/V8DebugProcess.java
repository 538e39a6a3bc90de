// Stand-in for the host IDE's V8DebugProcess: holds the session, file finder, connection, execution result and
// line-breakpoint manager; on a pause it makes the script (kept) and suspend context and asks getSyntheticSuspend,
// resumes through the connection and decodes source maps. No breakpoints UI, stepping, frames or variables.
package com.intellij.chromeConnector.debugger;

import com.google.common.base.Charsets;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.intellij.chromeConnector.connection.DebugConnection;
import com.intellij.chromeConnector.connection.DebugEventAdapter;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.javascript.debugger.impl.DebuggableFileFinder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.util.LocalFileUrl;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.javascript.debugger.Breakpoint;
import com.jetbrains.javascript.debugger.Script;
import com.jetbrains.javascript.debugger.SuspendContext;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class V8DebugProcess<C extends DebugConnection> extends XDebugProcess implements Disposable {
  protected static final Logger LOG = Logger.getInstance(V8DebugProcess.class);

  protected final LineBreakpointManager lineBreakpointManager = new LineBreakpointManager();
  private final DebuggableFileFinder myFinder;
  private final C myConnection;
  private final ExecutionResult myExecutionResult;
  private final List<Script> myScripts = new CopyOnWriteArrayList<>();

  protected V8DebugProcess(@NotNull XDebugSession session, @NotNull DebuggableFileFinder finder, @NotNull C connection,
                           @Nullable ExecutionResult executionResult) {
    super(session);
    myFinder = finder;
    myConnection = connection;
    myExecutionResult = executionResult;
    connection.addDebugListener(new DebugEventAdapter() {
      @Override
      public void suspended(@NotNull String scriptUrl, int scriptLine, @NotNull List<String> breakpointsHit) {
        String path = scriptUrl.startsWith("file:") ? URI.create(scriptUrl).getPath() : scriptUrl;
        Script script = new Script(new LocalFileUrl(path), scriptLine);
        myScripts.add(script);
        List<Breakpoint> breakpoints = new ArrayList<>();
        for (String id : breakpointsHit) breakpoints.add(new Breakpoint(null));
        getSyntheticSuspend(new SuspendContext(breakpoints), script);
      }
    }, this);
  }

  @NotNull
  public C getConnection() {
    return myConnection;
  }

  @NotNull
  public LineBreakpointManager getLineBreakpointManager() {
    return lineBreakpointManager;
  }

  @NotNull
  @Override
  protected ProcessHandler doGetProcessHandler() {
    return myExecutionResult != null ? myExecutionResult.getProcessHandler() : super.doGetProcessHandler();
  }

  @Nullable
  @Override
  public ConsoleView createConsole() {
    return myExecutionResult != null ? myExecutionResult.getExecutionConsole() : null;
  }

  @Override
  public void sessionInitialized() {
    initBreakpoints();
  }

  protected void initBreakpoints() {
    doInitBreakpoints();
  }

  /** Editor breakpoints are not kept by the stand-in, so there are none to set in the VM. */
  protected void doInitBreakpoints() {
  }

  public void resume() {
    myConnection.resume();
  }

  /** The scripts the VM paused in, with their source maps once found. */
  @NotNull
  public List<Script> getScripts() {
    return myScripts;
  }

  public abstract boolean filesOnlyInLocalFileSystem();

  @Nullable
  public abstract Url getCurrentLocationUrl();

  @NotNull
  protected abstract Url getBreakpointFileUrl(@NotNull String ideaUrl);

  /** What to do when the VM stopped in a script for a reason of the process's own; null means a plain suspend. */
  @Nullable
  protected abstract SyntheticSuspendBreakpointInfo getSyntheticSuspend(@NotNull SuspendContext context, @NotNull Script script);

  protected boolean isLibraryFile(@NotNull Script script) {
    return false;
  }

  @Nullable
  protected VirtualFile findFile(@NotNull Script script) {
    return myFinder.findFile(script.getUrl(), getSession().getProject());
  }

  /** The text of a data: URI, base64 or percent-encoded; null when it cannot be decoded. */
  @Nullable
  protected static String decodeSourceMapDataUri(@NotNull String uri) {
    int comma = uri.indexOf(',');
    if (comma < 0) return null;
    String data = uri.substring(comma + 1);
    try {
      return uri.substring(0, comma).endsWith(";base64")
             ? new String(Base64.getDecoder().decode(data.trim()), Charsets.UTF_8)
             : URLDecoder.decode(data, Charsets.UTF_8);
    }
    catch (IllegalArgumentException e) {
      return null;
    }
  }

  /** Reads the map from the data given, else from the file at the url; null when it is missing or no source map. */
  @Nullable
  protected SourceMap decodeSourceMap(@Nullable Url url, @Nullable String data, @NotNull Script script) {
    try {
      String text = data != null ? data : url == null ? null : Files.readString(new File(url.getPath()).toPath());
      if (text == null) return null;
      List<String> sources = new ArrayList<>();
      for (JsonElement source : JsonParser.parseString(text).getAsJsonObject().getAsJsonArray("sources")) {
        sources.add(source.getAsString());
      }
      return new SourceMap(sources);
    }
    catch (IOException | RuntimeException e) {
      LOG.warn("Cannot read the source map of " + script.getUrl(), e);
      return null;
    }
  }

  protected void sourceMapFound(@NotNull Script script, @NotNull SourceMap sourceMap) {
    script.setSourceMap(sourceMap);
  }

  @Override
  public void dispose() {
  }
}
