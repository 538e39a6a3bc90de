/*
 * Shows the published versions of the express npm package in a combo box, next to a card panel
 * that swaps between a reload button and a busy spinner. When node and npm paths arrive, the first
 * update shows the JSON cached in application properties for the same npm path. Then it runs `npm
 * info express --json` on a pooled thread, parses and caches the output, and hands the list back
 * to the UI thread. Every list replacement or selection change notifies the listener, but only
 * when the selected version differs from the one last reported.
 */
package com.jetbrains.nodejs.boilerplate.express;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.impl.ActionButton;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ComparatorUtil;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.util.ui.UIUtil;
import com.intellij.webcore.ui.SwingHelper;
import com.jetbrains.nodejs.util.CommandLineUtil;
import com.jetbrains.nodejs.util.ui.UIHelper;
import com.jetbrains.nodejs.util.ui.WithDisplayName;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExpressVersionView {
  private static final Logger LOG = Logger.getInstance(ExpressVersionView.class);
  /**
   * Version list with no entries. It is shown when the paths are invalid, and it is the starting
   * result of each npm run, so a failed run clears the combo box.
   */
  private static final ExpressVersionList EMPTY_VERSION_LIST = new ExpressVersionList(Collections.<String>emptyList(), null);
  /**
   * Cached JSON is reused only when the npm path stored under the key below equals the current
   * absolute npm path.
   */
  private static final String VERSIONS_CONTENT_JSON_CACHE_KEY = "EXPRESS_NODE_APP.VERSIONS.CONTENT.JSON";
  private static final String VERSIONS_NPM_PATH_CACHE_KEY = "EXPRESS_NODE_APP.VERSIONS.NPM_PATH";

  private final ExpressVersionListener myListener;
  private final JComboBox myComboBox;
  private final JPanel myRefreshPanel;
  /**
   * Set by updateUsingPaths even when validation fails, so the reload button always re-runs with
   * the most recently supplied paths.
   */
  private File myLatestNodeFile;
  private File myLatestNpmFile;
  private RefreshStatus myCurrentRefreshStatus;
  /**
   * Last version passed to the listener. It starts as null, so no event fires until a non-null
   * selection first appears.
   */
  private final Ref<ExpressVersion> myLastExpressVersionRef = Ref.create(null);
  /**
   * Only the first doUpdate reads the property cache; later calls go straight to npm.
   */
  private boolean myCacheUsed = false;

  public ExpressVersionView(@NotNull ExpressVersionListener listener) {
    myListener = listener;
    myComboBox = createEmptyComboBox();
    myRefreshPanel = new JPanel(new CardLayout());
    addRefreshCard(RefreshStatus.IDLE, createRefreshIdleComponent());
    addRefreshCard(RefreshStatus.IN_PROGRESS, createRefreshInProgressComponent());
    // Moves the status from null to IDLE, so the reload button is the visible card from the start.
    setRefreshStatus(RefreshStatus.IDLE);
    myComboBox.addItemListener(new ItemListener() {
      @Override
      public void itemStateChanged(ItemEvent e) {
        fireSelectedVersionUpdatedEventIfNeeded();
      }
    });
  }

  private JComboBox createEmptyComboBox() {
    // The combo box's empty-state text is computed at paint time from isLoadingVersions. This is
    // why setRefreshStatus repaints the combo box whenever the status changes.
    return UIHelper.createCombobox("Unavailable   ", new WithDisplayName() {
      @Override
      public String getDisplayName() {
        if (isLoadingVersions()) {
          return "Loading...";
        }
        return "Unavailable";
      }
    });
  }

  private void addRefreshCard(@NotNull RefreshStatus refreshStatus, @NotNull Component child) {
    myRefreshPanel.add(child, refreshStatus.name());
  }

  @NotNull
  private Component createRefreshIdleComponent() {
    final AnAction reloadAction = new AnAction("Reload express versions", null, AllIcons.Actions.Refresh) {
      public void actionPerformed(AnActionEvent e) {
        asyncUpdateVersions(myLatestNodeFile, myLatestNpmFile);
      }

      @Override
      public void update(AnActionEvent e) {
        // The action is always enabled itself; whether it can be pressed is governed by the
        // enabled state that updateUsingPaths sets on the whole refresh panel.
        e.getPresentation().setEnabled(true);
      }
    };
    return new ActionButton(reloadAction,
                            reloadAction.getTemplatePresentation().clone(),
                            "Node.Express.Project.Generator.Reload",
                            ActionToolbar.DEFAULT_MINIMUM_BUTTON_SIZE);
  }

  @NotNull
  private static Component createRefreshInProgressComponent() {
    final AsyncProcessIcon waitingIcon = new AsyncProcessIcon("Express versions loading");
    waitingIcon.setToolTipText("Updating express package versions");
    return waitingIcon;
  }

  private void fireSelectedVersionUpdatedEventIfNeeded() {
    final ExpressVersion newExpressVersion = getExpressVersion();
    final ExpressVersion lastExpressVersion = myLastExpressVersionRef.get();
    // Null-aware comparison. A new list that reselects an equal version, or a second null,
    // produces no event.
    if (!ComparatorUtil.equalsNullable(lastExpressVersion, newExpressVersion)) {
      myListener.selectedVersionUpdated(newExpressVersion);
      myLastExpressVersionRef.set(newExpressVersion);
    }
  }

  /**
   * The listener decides validity. Invalid paths disable the refresh panel and show the empty
   * list, which also reports a null selection if something was selected.
   */
  public void updateUsingPaths(@NotNull String nodePath, @NotNull String npmPath) {
    final File nodeFile = new File(nodePath);
    final File npmFile = new File(npmPath);
    myLatestNodeFile = nodeFile;
    myLatestNpmFile = npmFile;
    final boolean valid = myListener.validateNodeAndNpmPaths();
    UIUtil.setEnabled(myRefreshPanel, valid, true);
    if (valid) {
      doUpdate(nodeFile, npmFile);
    } else {
      setVersions(EMPTY_VERSION_LIST);
    }
  }

  private void setRefreshStatus(@NotNull RefreshStatus refreshStatus) {
    final CardLayout layout = (CardLayout)myRefreshPanel.getLayout();
    // Cards were added under refreshStatus.name(), so the enum name is the card key.
    layout.show(myRefreshPanel, refreshStatus.name());

    if (myCurrentRefreshStatus != refreshStatus) {
      myComboBox.repaint();
      myCurrentRefreshStatus = refreshStatus;
    }
  }

  boolean isLoadingVersions() {
    return myCurrentRefreshStatus == RefreshStatus.IN_PROGRESS;
  }

  @Nullable
  public ExpressVersion getExpressVersion() {
    return ObjectUtils.tryCast(myComboBox.getSelectedItem(), ExpressVersion.class);
  }

  @NotNull
  public JComboBox getComboBox() {
    return myComboBox;
  }

  @NotNull
  public JComponent getRefreshView() {
    return myRefreshPanel;
  }

  /**
   * On the first call, a pooled thread reads the cache and any parse failure is swallowed. Then,
   * on the UI thread, the cached list (if any) is shown immediately and the live npm fetch starts
   * anyway, replacing it when done.
   */
  private void doUpdate(@NotNull final File nodeInterpreter, @NotNull final File npm) {
    if (myCacheUsed) {
      asyncUpdateVersions(nodeInterpreter, npm);
    }
    else {
      // Set before the background task is queued, so a second call made while the cache is being
      // read goes straight to npm.
      myCacheUsed = true;
      ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
        @Override
        public void run() {
          ExpressVersionList versionList = null;
          final String json = restoreExpressVersionsJson(npm);
          // restoreExpressVersionsJson returns an empty string for a missing or mismatched cache,
          // so blank means there is nothing to restore.
          if (!StringUtil.isEmptyOrSpaces(json)) {
            try {
              versionList = ExpressVersionList.parseJsonContent(json);
            }
            catch (Throwable ignored) {
            }
          }

          final ExpressVersionList finalVersionList = versionList;
          UIUtil.invokeLaterIfNeeded(new Runnable() {
            @Override
            public void run() {
              if (finalVersionList != null) {
                setVersions(finalVersionList);
              }
              asyncUpdateVersions(nodeInterpreter, npm);
            }
          });
        }
      });
    }
  }

  private void asyncUpdateVersions(@NotNull final File nodeInterpreter, @NotNull final File npm) {
    // Shows the spinner before the work is queued; the setVersions call in the finally block
    // switches back to IDLE.
    setRefreshStatus(RefreshStatus.IN_PROGRESS);

    final Runnable task = new Runnable() {
      @Override
      public void run() {
        File workingDir = null;
        try {
          // A throwaway working directory for npm. If it cannot be created, null is passed and the
          // working directory is left unspecified.
          workingDir = FileUtil.createTempDirectory("npm-info-express", null, false);
        }
        catch (Exception e) {
          LOG.warn("Can't create temporary directory, working directory won't be specified.");
        }

        // initially empty
        final Ref<ExpressVersionList> expressVersionListRef = Ref.create(EMPTY_VERSION_LIST);
        // A timeout, non-zero exit, blank stdout or parse error is thrown, logged and otherwise
        // ignored. The empty list stays in the ref, and the cache is written only after a
        // successful parse.
        try {
          final GeneralCommandLine commandLine =
            CommandLineUtil.createNpmCommandLine(workingDir, nodeInterpreter, npm, Lists.newArrayList("info", "express", "--json"));
          // 120 seconds, which is 120000 ms.
          final ProcessOutput output = runCommand(commandLine, (int)TimeUnit.SECONDS.toMillis(120));

          final int exitCode = output.getExitCode();
          if (output.isTimeout()) {
            throw new ExecutionException("Command '" + commandLine.getCommandLineString() + "' is timed out.");
          }
          if (exitCode != 0) {
            throw new ExecutionException(
              "Exit code of '" + commandLine.getCommandLineString() + "' is " + exitCode + ". Stdout:\n" + output.getStdout() + "\n\nstderr:\n" +
              output.getStderr());
          }

          final String stdout = output.getStdout();
          if (StringUtil.isEmptyOrSpaces(stdout)) {
            throw new RuntimeException("Got empty stdout, exit code: 0, stderr:\n" + output.getStderr());
          }

          expressVersionListRef.set(ExpressVersionList.parseJsonContent(stdout));
          storeExpressVersionsJson(npm, stdout);
        }
        catch (Throwable t) {
          LOG.warn("Can't load versions of express module", t);
        }
        finally {
          // Runs on success and failure alike, so the temp directory is removed and the spinner is
          // always replaced by a fresh list.
          if (workingDir != null) {
            FileUtil.delete(workingDir);
          }
          UIUtil.invokeLaterIfNeeded(new Runnable() {
            @Override
            public void run() {
              setVersions(expressVersionListRef.get());
            }
          });
        }
      }
    };
    ApplicationManager.getApplication().executeOnPooledThread(task);
  }

  /**
   * Runs the command synchronously on the calling thread, collecting stderr and stdout separately.
   * If the process outlives the timeout, it is destroyed and the output is marked as timed out
   * with no exit code recorded.
   */
  @NotNull
  private static ProcessOutput runCommand(@NotNull GeneralCommandLine commandLine,
                                          int timeoutInMilliseconds)
    throws ExecutionException {

    final Process process = commandLine.createProcess();
    OSProcessHandler processHandler = new KillableColoredProcessHandler(process, commandLine.getCommandLineString(), Charsets.UTF_8);

    final ProcessOutput output = new ProcessOutput();
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        // Any output type other than STDERR and SYSTEM counts as stdout; SYSTEM text is the
        // handler's own messages, not process output.
        if (outputType == ProcessOutputTypes.STDERR) {
          output.appendStderr(event.getText());
        }
        else if (outputType != ProcessOutputTypes.SYSTEM) {
          output.appendStdout(event.getText());
        }
      }
    });

    // The listener is attached before startNotify, so text emitted from the very start is
    // captured.
    processHandler.startNotify();
    if (processHandler.waitFor(timeoutInMilliseconds)) {
      output.setExitCode(process.exitValue());
    }
    else {
      processHandler.destroyProcess();
      output.setTimeout();
    }

    return output;
  }

  /**
   * Picks the default selection by walking versions from newest to oldest, skipping unstable ones.
   * The first stable version is the fallback, and the first stable one marked select-by-default
   * overrides it. For example, [5.0-beta unstable, 4.17, 4.16 default] selects 4.16; without a
   * default it selects 4.17; with no stable versions the selection is null.
   */
  private void setVersions(@NotNull ExpressVersionList versionList) {
    final ImmutableList<ExpressVersion> newSortedVersions = versionList.getVersionsInDecreasingOrder();
    ExpressVersion newSelectedVersion = null;

    for (ExpressVersion version : newSortedVersions) {
      if (!version.isStable()) {
        continue;
      }
      if (newSelectedVersion == null) {
        newSelectedVersion = version;
      }
      if (version.isSelectByDefault()) {
        newSelectedVersion = version;
        break;
      }
    }

    SwingHelper.updateItems(myComboBox, newSortedVersions, newSelectedVersion);
    setRefreshStatus(RefreshStatus.IDLE);
    // Called after the items change so the listener sees the newly selected version.
    fireSelectedVersionUpdatedEventIfNeeded();
  }

  /**
   * Stores the JSON together with the npm path it came from, so a cache made with one npm is not
   * shown for another.
   */
  private static void storeExpressVersionsJson(@NotNull File npm, @NotNull String json) {
    final PropertiesComponent propertiesComponent = PropertiesComponent.getInstance();
    propertiesComponent.setValue(VERSIONS_CONTENT_JSON_CACHE_KEY, json);
    propertiesComponent.setValue(VERSIONS_NPM_PATH_CACHE_KEY, npm.getAbsolutePath());
  }

  @NotNull
  private static String restoreExpressVersionsJson(@NotNull File npm) {
    final PropertiesComponent propertiesComponent = PropertiesComponent.getInstance();
    final String oldNpmPath = StringUtil.notNullize(propertiesComponent.getValue(VERSIONS_NPM_PATH_CACHE_KEY));
    final String json;
    if (oldNpmPath.equals(npm.getAbsolutePath())) {
      json = propertiesComponent.getValue(VERSIONS_CONTENT_JSON_CACHE_KEY);
    }
    else {
      json = null;
    }
    return StringUtil.notNullize(json);
  }

  /**
   * The constant names double as CardLayout keys for the refresh panel.
   */
  private static enum RefreshStatus {
    IDLE, IN_PROGRESS
  }
}
