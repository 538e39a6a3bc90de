/*
 * Drives a V8 debug session for Node.js over a NodeJSConnection. Line breakpoints are set either
 * in initBreakpoints or, with delayed initialization, on the first synthetic suspend; both paths
 * arm a conditional "any first line" breakpoint whose condition text is read once from the
 * testCondition.js resource. When that breakpoint stops the VM, findSourceMap loads the script's
 * source map from a sourceMappingURL comment, a data URI or a sibling .map file. The VM then
 * resumes silently unless a user breakpoint was hit too. A disconnect destroys a
 * DefaultDebugProcessHandler, and for worker processes the run tab is also removed shortly after
 * termination.
 */
package com.jetbrains.nodejs.debug;

import com.google.common.base.Charsets;
import com.intellij.chromeConnector.connection.DebugEventAdapter;
import com.intellij.chromeConnector.debugger.SyntheticSuspendBreakpointInfo;
import com.intellij.chromeConnector.debugger.V8DebugProcess;
import com.intellij.concurrency.JobScheduler;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.LocalFileUrl;
import com.intellij.util.ObjectUtils;
import com.intellij.util.UriUtil;
import com.intellij.util.Url;
import com.intellij.xdebugger.DefaultDebugProcessHandler;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.jetbrains.javascript.debugger.Breakpoint;
import com.jetbrains.javascript.debugger.Script;
import com.jetbrains.javascript.debugger.SuspendContext;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class NodeJSDebugProcess extends V8DebugProcess<NodeJSConnection> {
  private static final Pattern SOURCE_MAP_REFERENCE_PATTERN = Pattern.compile("[\r\n]//(?:@|#)[ \t]sourceMappingURL=[ \t]*(?:file://)?([^\r\n]*)\\s*(?:\\*/\\s*)?$");

  /**
   * Computed on first use and cached for all instances; an IOException while reading the resource
   * is rethrown as a RuntimeException.
   */
  private static final NotNullLazyValue<String> ANY_BREAKPOINT_CONDITION = new NotNullLazyValue<String>() {
    @Override
    @NotNull
    protected String compute() {
      String text;
      try {
        text = FileUtil.loadTextAndClose(new InputStreamReader(NodeJSDebugProcess.class.getResourceAsStream("testCondition.js"), Charsets.UTF_8));
      }
      catch (IOException e) {
        throw new RuntimeException(e);
      }
      assert text != null;
      return text;
    }
  };

  /**
   * False only for a remote configuration that is not a worker process; then breakpoints are set
   * in initBreakpoints, otherwise only on the first synthetic suspend.
   */
  private final boolean delayedInitBreakpoints;

  /**
   * compareAndSet on this flag lets exactly one suspend, the first, take the
   * breakpoint-initialization path in getSyntheticSuspend, even if suspends arrive on different
   * threads.
   */
  private final AtomicBoolean firstSyntheticSuspendProcessed = new AtomicBoolean();

  public NodeJSDebugProcess(@NotNull XDebugSession session, @NotNull NodeJSConnection connection, final @Nullable ExecutionResult executionResult, @NotNull NodeJSFileFinder fileFinder, @NotNull final Executor executor) {
    super(session, fileFinder, connection, executionResult);

    final boolean isNodeWorkerProcess;
    // Any profile that is not a NodeJSRemoteDebugConfiguration gets delayed breakpoint
    // initialization and no worker tab handling.
    NodeJSRemoteDebugConfiguration configuration = ObjectUtils.tryCast(session.getRunProfile(), NodeJSRemoteDebugConfiguration.class);
    if (configuration == null) {
      isNodeWorkerProcess = false;
      delayedInitBreakpoints = true;
    }
    else {
      isNodeWorkerProcess = configuration.isNodeWorkerProcess();
      delayedInitBreakpoints = isNodeWorkerProcess;
    }

    connection.addDebugListener(new DebugEventAdapter() {
      @Override
      public void disconnected() {
        // Handlers of any other type are left running on disconnect.
        ProcessHandler handler = getProcessHandler();
        if (handler instanceof DefaultDebugProcessHandler) {
          // The termination listener is attached before destroyProcess, so it is in place when the
          // termination event fires.
          if (isNodeWorkerProcess) {
            hideTabOnProcessTermination(getSession().getProject(), getSession().getRunContentDescriptor(), executor, handler);
          }
          handler.destroyProcess();
        }
      }
    }, this);
  }

  /**
   * The listener removes itself on termination, waits 100 ms on the job scheduler, and then
   * removes the run tab on the UI thread. ModalityState.any() lets the removal run even while a
   * modal dialog is open.
   */
  private static void hideTabOnProcessTermination(@NotNull final Project project,
                                                  @NotNull final RunContentDescriptor descriptor,
                                                  @NotNull final Executor executor,
                                                  @NotNull final ProcessHandler handler) {
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        handler.removeProcessListener(this);

        JobScheduler.getScheduler().schedule(new Runnable() {
          @Override
          public void run() {
            ApplicationManager.getApplication().invokeLater(new Runnable() {
              @Override
              public void run() {
                ExecutionManager executionManager = ExecutionManager.getInstance(project);
                RunContentManager runContentManager = executionManager.getContentManager();
                runContentManager.removeRunContent(executor, descriptor);
              }
            }, ModalityState.any());
          }
        }, 100, TimeUnit.MILLISECONDS);
      }
    });
  }

  @Override
  public boolean filesOnlyInLocalFileSystem() {
    return true;
  }

  @Nullable
  @Override
  public Url getCurrentLocationUrl() {
    return null;
  }

  @NotNull
  @Override
  protected Url getBreakpointFileUrl(@NotNull String ideaUrl) {
    return new LocalFileUrl(VirtualFileManager.extractPath(ideaUrl));
  }

  @Override
  protected void initBreakpoints() {
    // With delayed initialization nothing is set here; getSyntheticSuspend calls doInitBreakpoints
    // on the first suspend instead.
    if (!delayedInitBreakpoints) {
      super.initBreakpoints();
      setAnyFirstLineBreakpoint();
    }
  }

  @Nullable
  @Override
  protected SyntheticSuspendBreakpointInfo getSyntheticSuspend(@NotNull SuspendContext context, @NotNull Script script) {
    // First suspend: sets all breakpoints now, then decides whether this stop matches a user
    // breakpoint or should be hidden.
    if (firstSyntheticSuspendProcessed.compareAndSet(false, true)) {
      doInitBreakpoints();

      XLineBreakpoint<?> breakpoint = null;

      // is first script line (0)? it means that this is very first script, our breakpoint was not set
      if (script.getLine() == 0) {
        // Loads the source map of this very first script before its breakpoints are looked up by
        // URL.
        findSourceMap(script);

        // first script is user script? it means that we did not hit first line temporary breakpoint
        if (context.getBreakpointsHit().isEmpty()) {
          breakpoint = lineBreakpointManager.findTopFirstLineBreakpoint(script.getUrl().toExternalForm());
        }
      }

      // Falls back to a user breakpoint the VM reports as hit at this stop.
      if (breakpoint == null) {
        breakpoint = lineBreakpointManager.findBreakpoint(context.getBreakpointsHit());
      }
      // Arms the conditional first-line breakpoint only after the others are set. With no user
      // breakpoint here, the VM is resumed and SKIP hides the stop from the user.
      setAnyFirstLineBreakpoint();
      if (breakpoint == null) {
        resume();
        return SyntheticSuspendBreakpointInfo.SKIP;
      }
      else {
        return new SyntheticSuspendBreakpointInfo(breakpoint);
      }
    }
    else {
      // Later suspends: when the any-first-line breakpoint is among the hits, the script's source
      // map is loaded. If it is the only hit, the VM resumes and the stop is skipped. If a user
      // breakpoint was hit too, null lets normal handling show the stop, and null is also returned
      // when it was not hit at all.
      List<Breakpoint> breakpointsHit = context.getBreakpointsHit();
      for (Breakpoint breakpoint : breakpointsHit) {
        if (lineBreakpointManager.isAnyFirstLineBreakpoint(breakpoint)) {
          findSourceMap(script);
          if (breakpointsHit.size() == 1) {
            resume();
            return SyntheticSuspendBreakpointInfo.SKIP;
          }
          else {
            return null;
          }
        }
      }
      return null;
    }
  }

  private void setAnyFirstLineBreakpoint() {
    lineBreakpointManager.setAnyFirstLineBreakpoint(true, ANY_BREAKPOINT_CONDITION.getValue());
  }

  /**
   * Does nothing for a null script, one that already has a map, or one whose file cannot be found
   * or read; a read failure is also logged.
   */
  private void findSourceMap(@Nullable Script script) {
    if (script == null || script.getSourceMap() != null) {
      return;
    }

    VirtualFile file = findFile(script);
    if (file == null) {
      return;
    }

    String content;
    try {
      content = VfsUtilCore.loadText(file);
    }
    catch (IOException e) {
      LOG.error(e);
      return;
    }

    Url sourceMapUrl = null;
    String sourceMapData = null;
    Matcher matcher = SOURCE_MAP_REFERENCE_PATTERN.matcher(content);
    if (matcher.find()) {
      String sourceMapReference = matcher.group(1);
      // An empty reference gives up without falling back to a sibling .map file.
      if (sourceMapReference.isEmpty()) {
        return;
      }

      // An inline map is decoded from the data URI and passed on as data with a null URL; a failed
      // decode stops here.
      if (UriUtil.isDataUri(sourceMapReference)) {
        sourceMapData = decodeSourceMapDataUri(sourceMapReference);
        if (sourceMapData == null) {
          return;
        }
      }
      else {
        // A relative reference is resolved against the script's directory and then canonicalized;
        // for example, script /app/dist/a.js with "../maps/a.js.map" gives /app/maps/a.js.map.
        if (!FileUtil.isAbsolute(sourceMapReference)) {
          sourceMapReference = file.getParent().getPath() + '/' + sourceMapReference;
        }
        sourceMapUrl = new LocalFileUrl(FileUtil.toCanonicalPath(sourceMapReference, '/'));
      }
    }
    else {
      // With no reference in the text, "a.js.map" beside "a.js" is tried.
      VirtualFile candidateFile = file.getParent().findChild(file.getName() + ".map");
      // skip a missing map or one older than the script, allowing 100 ms of slack
      if (candidateFile == null || (candidateFile.getTimeStamp() + 100) < file.getTimeStamp()) {
        return;
      }

      sourceMapUrl = new LocalFileUrl(candidateFile.getPath());
    }

    // Exactly one of sourceMapUrl and sourceMapData is non-null at this point, depending on which
    // branch above ran.
    SourceMap sourceMap = decodeSourceMap(sourceMapUrl, sourceMapData, script);
    if (sourceMap != null) {
      sourceMapFound(script, sourceMap);
    }
  }

  @Override
  protected boolean isLibraryFile(@NotNull Script script) {
    // Scripts whose URL path has no '/' or '\\', such as "fs.js", count as library files in
    // addition to those the base rule marks.
    return NodeJSFileFinder.isModuleName(script.getUrl().getPath()) || super.isLibraryFile(script);
  }
}
