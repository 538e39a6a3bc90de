/*
 * Pushes live edits from the IDE into browser pages attached to the project's Chrome debug
 * processes: DOM changes, CSS property and whole-stylesheet edits, script source replacement,
 * element highlighting and page reloads. DOM-level requests go through each VM's RemoteDebugger as
 * inspector commands. CSS requests go through processStyleSheets, which loads the page's
 * stylesheet headers once per VM, caches them, and matches each header's URL to the edited local
 * file through the debug process's DebuggableFileFinder. Script requests match the VM's scripts
 * against the file the same way. Reloads also run reload tasks of other JavaScript debug
 * processes, and Chrome reloads restore the scroll position afterwards.
 */
package com.jetbrains.liveEdit;

import com.google.common.collect.AbstractIterator;
import com.intellij.chromeConnector.debugger.ChromeDebugProcess;
import com.intellij.chromeConnector.extension.ExtBackedChromeConnection;
import com.intellij.chromeConnector.extension.JbWipVm;
import com.intellij.chromeConnector.extension.RemoteDebugger;
import com.intellij.javascript.debugger.impl.DebuggableFileFinder;
import com.intellij.javascript.debugger.impl.JSDebugProcess;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.PairProcessor;
import com.intellij.util.Processor;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.util.containers.EmptyIterator;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.javascript.debugger.Script;
import com.jetbrains.javascript.debugger.scripts.ScriptInfo;

import gnu.trove.THashMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.util.AsyncValueLoader;
import org.jetbrains.wip.EventHandler;
import org.jetbrains.wip.WipCommandProcessor;
import org.jetbrains.wip.WipTab;
import org.jetbrains.wip.protocol.WipEventType;
import org.jetbrains.wip.protocol.css.CSSPropertyValue;
import org.jetbrains.wip.protocol.css.CSSRuleValue;
import org.jetbrains.wip.protocol.css.CSSStyleId;
import org.jetbrains.wip.protocol.css.CSSStyleSheetHeaderValue;
import org.jetbrains.wip.protocol.css.GetAllStyleSheets;
import org.jetbrains.wip.protocol.css.GetAllStyleSheetsResult;
import org.jetbrains.wip.protocol.css.GetStyleSheet;
import org.jetbrains.wip.protocol.css.GetStyleSheetResult;
import org.jetbrains.wip.protocol.css.SetPropertyText;
import org.jetbrains.wip.protocol.css.SetStyleSheetText;
import org.jetbrains.wip.protocol.css.SourceRangeValue;
import org.jetbrains.wip.protocol.css.StyleSheetAddedEventData;
import org.jetbrains.wip.protocol.css.StyleSheetOrigin;
import org.jetbrains.wip.protocol.css.StyleSheetRemovedEventData;
import org.jetbrains.wip.protocol.page.FrameDetachedEventData;
import org.jetbrains.wip.protocol.page.FrameNavigatedEventData;
import org.jetbrains.wip.protocol.page.Reload;
import org.jetbrains.wip.protocol.runtime.Evaluate;
import org.jetbrains.wip.protocol.runtime.EvaluateResult;

/**
 * The stylesheet cache is the only per-instance state; every other helper is static and re-queries
 * XDebuggerManager on each call, so processes that start or stop between calls are picked up.
 */
class PageInspectorImpl extends PageInspector {
  private static final Logger LOG = Logger.getInstance(PageInspectorImpl.class);

  @Override
  public void setOuterHtml(Project project, CharSequence elementSelector, SelectorSubject selectorSubject, CharSequence outerHTML) {
    // The same command goes to every active VM; selectorSubject travels as its ordinal, so
    // reordering that enum changes the number the page receives.
    for (Iterator<JbWipVm> itr = getActiveVmIterator(project); itr.hasNext(); ) {
      RemoteDebugger remoteDebugger = itr.next().getRemoteDebugger();
      remoteDebugger.sendInspectorCommand("Dom", "setOuterHtml", remoteDebugger.getTabId(), elementSelector, selectorSubject.ordinal(), outerHTML);
    }
  }

  @Override
  public boolean hasConnections(@NotNull Project project) {
    // False for a disposed project, or when no Chrome debug process currently has a VM, because
    // the iterator skips processes whose VM is null.
    return getActiveVmIterator(project).hasNext();
  }

  @Override
  public void setProperty(Project project, CharSequence selector, SelectorSubject selectorSubject, CharSequence name, @Nullable CharSequence value, boolean isStyle) {
    for (Iterator<JbWipVm> itr = getActiveVmIterator(project); itr.hasNext(); ) {
      RemoteDebugger remoteDebugger = itr.next().getRemoteDebugger();
      remoteDebugger.sendInspectorCommand("Dom", "setProperty", remoteDebugger.getTabId(), selector, selectorSubject.ordinal(), name, value, isStyle);
    }
  }

  @Override
  public void setCssProperty(@NotNull Project project, @NotNull VirtualFile file, final int rulesetLine, final CharSequence name, @Nullable final CharSequence value,
                             final boolean onlyExisting) {
    // The callback returns false, so doProcessStylesheets keeps going and every loaded stylesheet
    // that maps to the file is fetched and edited, not just the first.
    processStyleSheets(project, file, new PairProcessor<CSSStyleSheetHeaderValue, WipCommandProcessor>() {
      @Override
      public boolean process(final CSSStyleSheetHeaderValue styleSheetInfo, final WipCommandProcessor commandProcessor) {
        // The fetch is asynchronous; rules are matched only once the full sheet with its rule
        // ranges arrives.
        commandProcessor.send(new GetStyleSheet(styleSheetInfo.styleSheetId()), new Function<GetStyleSheetResult, Void>() {
          @Override
          public Void fun(GetStyleSheetResult param) {
            for (CSSRuleValue rule : param.styleSheet().rules()) {
              SourceRangeValue range = rule.selectorList().range();
              // A rule's selector range is counted from the sheet's start, so the header's
              // startLine is added to get a line in the file: with startLine 0 and range.startLine
              // 12, only rulesetLine 12 matches. There is no break, so every rule whose selector
              // starts on that line is edited.
              if (range != null && styleSheetInfo.startLine() + range.startLine() == rulesetLine) {
                setCssProperty(rule, name, value, onlyExisting, commandProcessor);
              }
            }
            return null;
          }
        });
        return false;
      }
    });
  }

  /**
   * Scans the rule's properties for the name; if none matches, propertyIndex ends at the property
   * count, which is the append position. With properties color and margin and name padding, the
   * index is 2 and replace is false. Returns whether a command was sent.
   */
  private static boolean setCssProperty(CSSRuleValue rule, CharSequence name, @Nullable CharSequence value, boolean onlyExisting,
                                        WipCommandProcessor commandProcessor) {
    boolean replace = false;
    int propertyIndex = 0;
    for (CSSPropertyValue property : rule.style().cssProperties()) {
      if (property.name().equals(name)) {
        replace = true;
        break;
      }
      propertyIndex++;
    }

    // a missing property is appended unless only existing ones may be changed
    if (replace || !onlyExisting) {
      setCssProperty(rule, propertyIndex, name, value, replace, commandProcessor);
      return true;
    }
    return false;
  }

  private static void setCssProperty(CSSRuleValue rule, int propertyIndex, CharSequence name, @Nullable CharSequence value, boolean replace,
                                     WipCommandProcessor commandProcessor) {
    // Builds a single declaration such as color:red; and a null value gives color:; with an empty
    // value.
    String text = new StringBuilder().append(name).append(':').append(value == null ? "" : value).append(';').toString();
    // The style id is rebuilt from the rule's sheet id and ordinal; replace decides whether the
    // property at propertyIndex is overwritten or the text is inserted there.
    commandProcessor.send(new SetPropertyText(new CSSStyleId(rule.style().styleId().styleSheetId(), rule.style().styleId().ordinal()), propertyIndex, text, replace));
  }

  @Override
  public void setStyleSheetText(@NotNull Project project, @NotNull VirtualFile file, @NotNull final String content) {
    processStyleSheets(project, file, new PairProcessor<CSSStyleSheetHeaderValue, WipCommandProcessor>() {
      @Override
      public boolean process(CSSStyleSheetHeaderValue styleSheetInfo, WipCommandProcessor commandProcessor) {
        // Replaces the whole text of each matching sheet; returning false lets the loop reach
        // every sheet loaded from the same file.
        commandProcessor.send(new SetStyleSheetText(styleSheetInfo.styleSheetId(), content));
        return false;
      }
    });
  }

  /**
   * Per-VM loader of the page's regular, non-inline stylesheet headers paired with their parsed
   * source URLs. Lookups and creation lock on this map, and an entry is dropped when the VM is
   * disposed or the page's stylesheets or frames change, so the next request reloads the list.
   */
  private final Map<JbWipVm, AsyncValueLoader<List<Pair<CSSStyleSheetHeaderValue, Url>>>> vmToStylesheetsCache = new THashMap<JbWipVm, AsyncValueLoader<List<Pair<CSSStyleSheetHeaderValue, Url>>>>();

  /**
   * Runs the processor against each stylesheet of each Chrome VM that resolves to the given file;
   * debug processes without a VM are skipped.
   */
  private void processStyleSheets(final Project project, final VirtualFile file, final PairProcessor<CSSStyleSheetHeaderValue, WipCommandProcessor> processor) {
    for (final ChromeDebugProcess debugProcess : getDebugProcesses(project)) {
      final JbWipVm vm = (JbWipVm)debugProcess.getVm();
      if (vm == null) {
        continue;
      }

      final WipCommandProcessor commandProcessor = vm.getCommandProcessor();
      final DebuggableFileFinder fileFinder = debugProcess.getFinder();

      final AsyncResult<List<Pair<CSSStyleSheetHeaderValue, Url>>> asyncResult;
      // Lookup and creation share one lock so concurrent callers for the same VM end up with a
      // single cached loader and a single GetAllStyleSheets request.
      synchronized (vmToStylesheetsCache) {
        AsyncValueLoader<List<Pair<CSSStyleSheetHeaderValue, Url>>> stylesheetsLoader = vmToStylesheetsCache.get(vm);
        if (stylesheetsLoader == null) {
          stylesheetsLoader = createAndCacheStylesheetsInfoLoader(vm, commandProcessor);
          asyncResult = stylesheetsLoader.get();
        }
        else {
          asyncResult = stylesheetsLoader.get();
        }
      }
      // A finished loader runs the processor on the calling thread; otherwise it runs when the
      // list arrives, using the finder and command processor captured for this VM.
      if (asyncResult.isDone()) {
        doProcessStylesheets(asyncResult.getResult(), file, fileFinder, project, processor, commandProcessor);
      }
      else {
        asyncResult.doWhenDone(new Consumer<List<Pair<CSSStyleSheetHeaderValue, Url>>>() {
          @Override
          public void consume(List<Pair<CSSStyleSheetHeaderValue, Url>> infos) {
            doProcessStylesheets(infos, file, fileFinder, project, processor, commandProcessor);
          }
        });
      }
    }
  }

  /**
   * Walks the cached headers in order and stops at the first matching sheet for which the
   * processor returns true.
   */
  private static void doProcessStylesheets(List<Pair<CSSStyleSheetHeaderValue, Url>> infos,
                                           VirtualFile file,
                                           DebuggableFileFinder fileFinder,
                                           Project project,
                                           PairProcessor<CSSStyleSheetHeaderValue, WipCommandProcessor> processor,
                                           WipCommandProcessor commandProcessor) {
    for (Pair<CSSStyleSheetHeaderValue, Url> info : infos) {
      if (sourceEquals(file, info.second, project, fileFinder) && processor.process(info.first, commandProcessor)) {
        break;
      }
    }
  }

  /**
   * A remote URL matches either when the finder resolves it to this very file, or when it equals
   * one of the file's known remote URLs with query parameters ignored.
   */
  private static boolean sourceEquals(@NotNull VirtualFile ourFile, @NotNull Url remoteUrl, @NotNull Project project,
                                      @NotNull DebuggableFileFinder fileFinder) {
    return ourFile.equals(fileFinder.findFile(remoteUrl, project)) ||
           Urls.equalsIgnoreParameters(remoteUrl, fileFinder.getRemoteUrls(ourFile));
  }

  /**
   * Creates the loader and caches it; the caller holds the map lock. The loader's result comes
   * from a GetAllStyleSheets response mapped into header and URL pairs.
   */
  private AsyncValueLoader<List<Pair<CSSStyleSheetHeaderValue, Url>>> createAndCacheStylesheetsInfoLoader(final JbWipVm vm, final WipCommandProcessor commandProcessor) {
    final AsyncValueLoader<List<Pair<CSSStyleSheetHeaderValue, Url>>> stylesheetsLoader = new AsyncValueLoader<List<Pair<CSSStyleSheetHeaderValue, Url>>>() {
      @Override
      protected void load(AsyncResult<List<Pair<CSSStyleSheetHeaderValue, Url>>> callback) {
        commandProcessor.send(callback, new GetAllStyleSheets(), new Function<GetAllStyleSheetsResult, List<Pair<CSSStyleSheetHeaderValue, Url>>>() {
          @Override
          public List<Pair<CSSStyleSheetHeaderValue, Url>> fun(GetAllStyleSheetsResult param) {
            List<Pair<CSSStyleSheetHeaderValue, Url>> result = new ArrayList<Pair<CSSStyleSheetHeaderValue, Url>>(param.headers().size());
            for (CSSStyleSheetHeaderValue styleSheetInfo : param.headers()) {
              // Only regular-origin, non-inline sheets are kept; a sheet with an empty source URL
              // is logged and skipped, and one whose URL does not parse is skipped silently.
              if (styleSheetInfo.origin() == StyleSheetOrigin.REGULAR && !styleSheetInfo.isInline()) {
                if (StringUtil.isEmpty(styleSheetInfo.sourceURL())) {
                  LOG.warn("CSS " + styleSheetInfo.styleSheetId() + " has empty source URL, sourcemap URL " + styleSheetInfo.sourceMapURL());                                            continue;
                }

                Url url = Urls.parseEncoded(styleSheetInfo.sourceURL());
                if (url != null) {
                  result.add(Pair.create(styleSheetInfo, url));
                }
              }
            }
            return result;
          }
        });
      }
    };

    // The entry is removed again when the VM is disposed, so the map does not keep a reference to
    // a finished VM.
    vmToStylesheetsCache.put(vm, stylesheetsLoader);
    Disposer.register(vm, new Disposable() {
      @Override
      public void dispose() {
        vmToStylesheetsCache.remove(vm);
      }
    });
    // Any stylesheet added or removed, or frame navigated or detached, makes the cached list
    // stale; removing the entry forces a fresh loader on the next request rather than reusing the
    // old headers.
    vm.getCommandProcessor().getEventMap().addMulti(new EventHandler<Object>() {
      @Override
      public void consume(Object data, WipTab tab) {
        synchronized (vmToStylesheetsCache) {
          vmToStylesheetsCache.remove(vm);
        }
      }
    }, StyleSheetAddedEventData.TYPE, StyleSheetRemovedEventData.TYPE, FrameNavigatedEventData.TYPE, FrameDetachedEventData.TYPE);
    return stylesheetsLoader;
  }

  @Override
  public void setScriptSource(@NotNull Project project, @NotNull VirtualFile file, @NotNull final String text) {
    // Returning true stops the scan after the first matching script in each VM, so only one script
    // per VM receives the new text.
    processScripts(project, file, new PairProcessor<ScriptInfo, JbWipVm>() {
      @Override
      public boolean process(ScriptInfo script, JbWipVm vm) {
        vm.getScriptManager().setSourceOnRemote((Script)script, text, false);
        return true;
      }
    });
  }

  @Override
  public void reloadPagesContainingElement(Project project, CharSequence selector) {
    // Runs the reload task of every JavaScript debug process that offers one before sending the
    // element-based reload request to each active Chrome VM.
    reloadInFirefox(project);

    for (Iterator<JbWipVm> itr = getActiveVmIterator(project); itr.hasNext(); ) {
      RemoteDebugger remoteDebugger = itr.next().getRemoteDebugger();
      remoteDebugger.sendInspectorCommand("Dom", "reloadPagesContainingElement", remoteDebugger.getTabId(), selector);
    }
  }

  @Override
  public void reloadPagesContainingStyleSheet(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    // Returning true reloads each VM's page at most once even when several of its sheets come from
    // the same file.
    processStyleSheets(project, virtualFile, new PairProcessor<CSSStyleSheetHeaderValue, WipCommandProcessor>() {
      @Override
      public boolean process(CSSStyleSheetHeaderValue styleSheetHeader, WipCommandProcessor commandProcessor) {
        reloadPage(commandProcessor);
        return true;
      }
    });
  }

  @Override
  public void reloadPagesContainingScript(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    processScripts(project, virtualFile, new PairProcessor<ScriptInfo, JbWipVm>() {
      @Override
      public boolean process(ScriptInfo ignored, JbWipVm vm) {
        reloadPage(vm.getCommandProcessor());
        return true;
      }
    });
  }

  /**
   * forEachScript continues while the callback returns true; the callback returns false, ending
   * that VM's scan, only when a script's URL matches the file and the processor also returns true.
   */
  private static void processScripts(@NotNull final Project project,
                                     @NotNull final VirtualFile file,
                                     final PairProcessor<ScriptInfo, JbWipVm> processor) {
    for (final ChromeDebugProcess debugProcess : getDebugProcesses(project)) {
      final JbWipVm vm = (JbWipVm)debugProcess.getVm();
      if (vm == null) {
        continue;
      }

      vm.getScriptManager().forEachScript(new Processor<Script>() {
        @Override
        public boolean process(Script script) {
          return !(sourceEquals(file, script.getUrl(), project, debugProcess.getFinder()) && processor.process(script, vm));
        }
      });
    }
  }

  @Override
  public void reloadPages(@NotNull Project project) {
    // Same order as reloadPagesContainingElement: other JavaScript debug processes first, then a
    // scroll-preserving reload of every active Chrome VM.
    reloadInFirefox(project);

    for (Iterator<JbWipVm> itr = getActiveVmIterator(project); itr.hasNext(); ) {
      JbWipVm next = itr.next();
      reloadPage(next.getCommandProcessor());
    }
  }

  private static void reloadInFirefox(Project project) {
    for (JSDebugProcess debugProcess : XDebuggerManager.getInstance(project).getDebugProcesses(JSDebugProcess.class)) {
      Runnable pageReloadTask = debugProcess.createPageReloadTask();
      if (pageReloadTask != null) {
        pageReloadTask.run();
      }
    }
  }
  
  /**
   * First evaluates an expression returning the scroll offsets by value, then reloads ignoring the
   * cache. If either offset rounds to non-zero, say y is 240.4, window.scroll(0.0, 240.4) is sent,
   * but only after the reload command completes, since scrolling earlier would be lost. If the
   * evaluation is rejected, the page is still reloaded, just without restoring the position.
   */
  private static void reloadPage(final WipCommandProcessor commandProcessor) {
    commandProcessor.send(new Evaluate(
      "(function() { return {x: window.scrollX, y: window.scrollY, url: document.URL} })()").returnByValue(true), new Function<EvaluateResult, Void>() {
      @Override
      public Void fun(EvaluateResult param) {
        final Map<String, Object> scrollPosition = (Map<String, Object>)param.result().value();
        ActionCallback reloadResult = commandProcessor.send(new Reload().ignoreCache(true));
        if (Math.round((Double)scrollPosition.get("x")) != 0 || Math.round((Double)scrollPosition.get("y")) != 0) {
          reloadResult.doWhenDone(new Runnable() {
            @Override
            public void run() {
              commandProcessor.send(new Evaluate("window.scroll(" + scrollPosition.get("x") + ", " + scrollPosition.get("y") + ")"));
            }
          });
        }
        return null;
      }
    }).doWhenRejected(new Runnable() {
      @Override
      public void run() {
        commandProcessor.send(new Reload().ignoreCache(true));
      }
    });
  }

  @Override
  public void highlightElement(@NotNull Project project, @NotNull VirtualFile file, @NotNull CharSequence selector, @NotNull SelectorSubject selectorSubject) {
    // Chrome debug processes without a VM are skipped; each remaining VM gets the highlight
    // request.
    for (ChromeDebugProcess debugProcess : getDebugProcesses(project)) {
      JbWipVm vm = (JbWipVm)debugProcess.getVm();
      if (vm == null) {
        continue;
      }

      RemoteDebugger remoteDebugger = vm.getRemoteDebugger();
      doHighlight(selector, selectorSubject, remoteDebugger);
    }
  }

  private static void doHighlight(CharSequence selector, SelectorSubject selectorSubject, RemoteDebugger remoteDebugger) {
    // selectorSubject is sent as its ordinal, as in the other DOM commands.
    remoteDebugger.sendInspectorCommand("Dom", "highlightElement", remoteDebugger.getTabId(), selector, selectorSubject.ordinal());
  }

  @Override
  public void hideHighlight(@NotNull Project project) {
    for (Iterator<JbWipVm> itr = getActiveVmIterator(project); itr.hasNext(); ) {
      RemoteDebugger remoteDebugger = itr.next().getRemoteDebugger();
      // Sent to every active VM regardless of which one showed the highlight.
      remoteDebugger.sendInspectorCommand("Dom", "hideHighlight", remoteDebugger.getTabId());
    }
  }

  @NotNull
  private static Iterator<JbWipVm> getActiveVmIterator(@NotNull Project project) {
    // A disposed project yields no VMs without querying the debugger manager.
    if (project.isDisposed()) {
      return EmptyIterator.getInstance();
    }
    List<? extends ChromeDebugProcess> processes = getDebugProcesses(project);
    //noinspection ConstantConditions
    return processes.isEmpty() ? EmptyIterator.getInstance() : new ActiveVmIterator(processes);
  }

  private static List<? extends ChromeDebugProcess> getDebugProcesses(Project project) {
    return XDebuggerManager.getInstance(project).getDebugProcesses(ChromeDebugProcess.class);
  }

  /**
   * Lazily walks the process list, taking each process's VM through its connection, which it casts
   * to ExtBackedChromeConnection, and skipping null VMs. For processes whose VMs are null, v and
   * null, it yields only v and then ends.
   */
  private static final class ActiveVmIterator extends AbstractIterator<JbWipVm> {
    private final List<? extends ChromeDebugProcess> processes;
    private int index = 0;

    public ActiveVmIterator(List<? extends ChromeDebugProcess> processes) {
      this.processes = processes;
    }

    @Override
    protected @Nullable JbWipVm computeNext() {
      // index is advanced before the null check, so each process is visited once and iteration
      // ends when the list is exhausted.
      while (index != processes.size()) {
        JbWipVm vm = (JbWipVm)((ExtBackedChromeConnection)processes.get(index++).getConnection()).getVm();
        if (vm != null) {
          return vm;
        }
      }
      return endOfData();
    }
  }
}
