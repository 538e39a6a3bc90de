/*
 * Shows the Node.js version for an interpreter path in a card panel, switching between a
 * "Getting..." spinner card and a result label. A lookup runs "node -v" on a pooled thread and
 * posts the result back to the event thread. There it is applied only if its path is still the
 * latest one requested. Listeners are told when each lookup starts and when a result is applied.
 * Every method that touches state asserts that it runs on the event dispatch thread.
 */
package com.jetbrains.nodejs.settings;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.ui.JBColor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.webcore.ui.SwingHelper;
import com.jetbrains.nodejs.util.CommandLineUtil;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeVersionView {

  private static final Logger LOG = Logger.getInstance(NodeVersionView.class);

  private static final String VERSION_GETTING = "VERSION_GETTING";
  private static final String VERSION_RESULT = "VERSION_RESULT";
  private static final String NO_INSTALLATION_FOUND = "not found";

  /**
   * Because the list is copy-on-write, the fire methods iterate over a snapshot and are not
   * disturbed by listeners added meanwhile.
   */
  private final List<NodeVersionListener> myListeners = ContainerUtil.createLockFreeCopyOnWriteList();

  private final JPanel myCardPanel;
  private final JLabel myLabel = new JLabel();
  /**
   * The label's original color is captured so it can be restored after the red "not found" state.
   */
  private final Color myDefaultLabelColor = myLabel.getForeground();
  /**
   * Holds the latest path passed to asyncUpdateInterpreterVersion. It is read and written only on
   * the event thread and is used to discard stale results.
   */
  private String myRequestedInterpreterPath;

  NodeVersionView() {
    ApplicationManager.getApplication().assertIsDispatchThread();

    myCardPanel = new JPanel(new CardLayout());
    myCardPanel.setBackground(Color.RED);
    JPanel gettingVersionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
    AsyncProcessIcon gettingVersionIcon = new AsyncProcessIcon("Getting Node.js version");
    gettingVersionPanel.add(gettingVersionIcon);
    gettingVersionPanel.add(new JLabel("Getting..."));
    myCardPanel.add(gettingVersionPanel, VERSION_GETTING);
    myCardPanel.add(SwingHelper.wrapWithHorizontalStretch(myLabel), VERSION_RESULT);
    // The view starts on the result card showing "not found". The update event fires, but no
    // listeners exist yet at this point.
    setVersion(null, "");
  }

  @NotNull
  public Component getComponent() {
    return myCardPanel;
  }

  private void setVersion(@Nullable String version, @NotNull String interpreterPath) {
    if (version == null) {
      myLabel.setText(NO_INSTALLATION_FOUND);
      myLabel.setForeground(JBColor.RED);
    }
    else {
      myLabel.setText(version);
      myLabel.setForeground(myDefaultLabelColor);
    }
    // Listeners are notified before the result card becomes visible.
    fireVersionUpdated(version, interpreterPath);
    showCard(VERSION_RESULT);
  }

  private void showCard(@NotNull String cardName) {
    CardLayout layout = (CardLayout)myCardPanel.getLayout();
    layout.show(myCardPanel, cardName);
  }

  public void asyncUpdateInterpreterVersion(@NotNull final String interpreterPath) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    myRequestedInterpreterPath = interpreterPath;
    showCard(VERSION_GETTING);
    // When a later request supersedes this one, no versionUpdated ever arrives for this path.
    // Listeners see the next request's started and result instead.
    fireVersionUpdatingStarted();
    File interpreterFile = new File(interpreterPath);
    // A missing path, a directory, or "" fails isFile(), so "not found" is reported at once
    // without launching a process.
    if (!interpreterFile.isFile()) {
      setVersion(null, interpreterPath);
    }
    else {
      ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
        @Override
        public void run() {
          final String version = getNodeInterpreterVersion(interpreterPath);
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              // For example, the user enters /a and then /b, and the /a lookup finishes
              // afterwards. Since the requested path is now /b, the /a result is dropped.
              if (interpreterPath.equals(myRequestedInterpreterPath)) {
                setVersion(version, interpreterPath);
              }
            }
          }, ModalityState.any());
        }
      });
    }
  }

  @Nullable
  public static String getNodeInterpreterVersion(@NotNull String nodeInterpreterPath) {
    final GeneralCommandLine generalCommandLine = new GeneralCommandLine();
    try {
      generalCommandLine.setExePath(nodeInterpreterPath);
      generalCommandLine.addParameter("-v");
      List<String> stdout = CommandLineUtil.executeAndGetStdout(generalCommandLine);
      // Exactly one output line is accepted. Zero or several lines throw, and that exception, like
      // a launch failure, is logged in the catch block and yields null.
      if (stdout.size() == 1) {
        return stdout.get(0);
      }
      throw new RuntimeException("Node.js version failed: one line was expected, but got: " + stdout);
    }
    catch (Throwable e) {
      LOG.warn("Can't determine Node interpreter version by executing '" + generalCommandLine.getCommandLineString() + "'", e);
      return null;
    }
  }

  public void addListener(@NotNull NodeVersionListener listener) {
    // Adding is asserted to happen on the event thread, the same thread the fire methods run on.
    ApplicationManager.getApplication().assertIsDispatchThread();
    myListeners.add(listener);
  }

  private void fireVersionUpdatingStarted() {
    ApplicationManager.getApplication().assertIsDispatchThread();
    for (NodeVersionListener listener : myListeners) {
      listener.versionUpdatingStarted();
    }
  }

  private void fireVersionUpdated(@Nullable String version, @NotNull String interpreterPath) {
    ApplicationManager.getApplication().assertIsDispatchThread();
    for (NodeVersionListener listener : myListeners) {
      listener.versionUpdated(version, interpreterPath);
    }
  }

}
