/*
 * Shows, in one titled card panel, the state of the Node.js core-modules library for the
 * interpreter version reported through NodeVersionListener callbacks. versionUpdatingStarted
 * switches to a waiting card. versionUpdated looks up the core library for the version under a
 * read action. It then shows either a card naming the existing library, which adds a warning and a
 * removal button when other core libraries are still mapped, or a card whose Configure button
 * opens the setup dialog and then calls versionUpdated again. Every card except the not-found card
 * is built lazily the first time it is needed and reused afterwards; each later call only
 * refreshes its text, contents and listener.
 */
package com.jetbrains.nodejs.settings;

import com.google.common.collect.ImmutableList;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.HyperlinkAdapter;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.util.ui.UIUtil;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.intellij.webcore.libraries.ui.ScriptingContextsConfigurable;
import com.intellij.webcore.ui.SwingHelper;
import com.jetbrains.nodejs.NodeJSBundle;
import com.jetbrains.nodejs.settings.coreModules.SetupNodeCoreSourcesDialog;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeCoreSourcesView implements NodeVersionListener {
  /**
   * These names are the CardLayout keys; each card is added under its key once and then selected
   * by showCard.
   */
  private static final String CARD_NODE_VERSION_NOT_FOUND = "node_version_not_found";
  private static final String CARD_NODE_VERSION_UPDATING = "updating_node_version";
  private static final String CARD_CORE_LIBRARY_DOES_NOT_EXIST = "core_library_does_not_exist";
  private static final String CARD_CORE_LIBRARY_EXISTS = "core_library_exists";


  private final Project myProject;
  /**
   * May be null; it is only passed on to the setup dialog.
   */
  private final VirtualFile myRequestor;


  private final JPanel myCardPanel;

  /**
   * These fields stay null until their card is first shown, and null is what tells the show
   * methods to build and add the card.
   */
  private JLabel myWaitingCard;
  private JLabel myCoreLibraryExistsLabel;
  private JPanel myNeedlessCoreLibrariesPanel;
  private JLabel myCoreLibraryDoesNotExistLabel;
  /**
   * Replaced on every showCoreLibraryDoesNotExist call, so the single Configure button always uses
   * the latest version and interpreter path.
   */
  private ActionListener myCoreLibraryDoesNotExistSetupActionListener;

  public NodeCoreSourcesView(@NotNull Project project, @Nullable VirtualFile requestor) {
    myProject = project;
    myRequestor = requestor;

    myCardPanel = new JPanel(new CardLayout());
    myCardPanel.setBorder(IdeBorderFactory.createTitledBorder(NodeJSBundle.message("settings.nodejs.core_library.title")));

    JLabel versionNotFoundLabel = new JLabel(NodeJSBundle.message("settings.nodejs.core_library.node_version_not_found"));
    myCardPanel.add(SwingHelper.newLeftAlignedVerticalPanel(versionNotFoundLabel), CARD_NODE_VERSION_NOT_FOUND);

    // Starts on the not-found card until the first version callback arrives.
    showNodeVersionNotFoundCard();
  }

  private void showCard(@NotNull String cardName) {
    CardLayout layout = (CardLayout)myCardPanel.getLayout();
    layout.show(myCardPanel, cardName);
    // Revalidate and repaint so that cards added just before this call are laid out and drawn.
    myCardPanel.revalidate();
    myCardPanel.repaint();
  }

  private void showNodeVersionNotFoundCard() {
    showCard(CARD_NODE_VERSION_NOT_FOUND);
  }

  private void showNodeVersionUpdatingCard() {
    // Built and added only once; later calls just switch to the existing card.
    if (myWaitingCard == null) {
      myWaitingCard = new JLabel(NodeJSBundle.message("settings.nodejs.core_library.node_version_updating"));
      myCardPanel.add(SwingHelper.newLeftAlignedVerticalPanel(myWaitingCard), CARD_NODE_VERSION_UPDATING);
    }
    showCard(CARD_NODE_VERSION_UPDATING);
  }

  @NotNull
  public Component getComponent() {
    return myCardPanel;
  }

  private void showCoreLibraryExists(@NotNull String coreLibraryName) {
    if (myCoreLibraryExistsLabel == null) {
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
      myCoreLibraryExistsLabel = new JLabel();
      panel.add(myCoreLibraryExistsLabel);

      HyperlinkLabel hyperlink = new HyperlinkLabel("Edit usage scope");
      hyperlink.addHyperlinkListener(new HyperlinkAdapter() {

        @Override
        protected void hyperlinkActivated(HyperlinkEvent e) {
          final JSLibraryManager libraryManager = ServiceManager.getService(myProject, JSLibraryManager.class);
          final JSLibraryMappings mappings = JSLibraryMappings.getInstance(myProject);
          ScriptingContextsConfigurable configurable = new ScriptingContextsConfigurable(myProject, mappings);
          // Opens the scripting-contexts settings for the project's library mappings, and once the
          // settings dialog returns, commits pending library changes under the write lock.
          ShowSettingsUtil.getInstance().editConfigurable(myProject, configurable);

          final AccessToken writeToken = ApplicationManager.getApplication().acquireWriteActionLock(getClass());
          libraryManager.commitChanges();
          writeToken.finish();
        }
      });

      panel.add(hyperlink);

      myNeedlessCoreLibrariesPanel = new JPanel(new BorderLayout());
      JPanel root = SwingHelper.newLeftAlignedVerticalPanel(panel, myNeedlessCoreLibrariesPanel);
      myCardPanel.add(root, CARD_CORE_LIBRARY_EXISTS);
    }

    String text = NodeJSBundle.message("settings.nodejs.core_library.exists", coreLibraryName);

    myCoreLibraryExistsLabel.setText(text);

    // Cleared on every call so a warning built for an earlier library does not linger when the new
    // one has nothing needless.
    myNeedlessCoreLibrariesPanel.removeAll();

    // A new manager per call fixes the needless list relative to coreLibraryName, and the button
    // below removes exactly that list.
    final NeedlessLibraryDependencyManager needlessLibraryDependencyManager =
      new NeedlessLibraryDependencyManager(myProject, coreLibraryName);

    ImmutableList<String> needlessLibraryNames = needlessLibraryDependencyManager.getNeedlessLibraryNames();
    if (!needlessLibraryNames.isEmpty()) {
      String message;
      // e.g. the single name X gives "Found unused dependency on X." with the button "Remove
      // unused dependency"; two or more names give the generic message and the plural button text.
      if (needlessLibraryNames.size() == 1) {
        message = "Found unused dependency on " + needlessLibraryNames.get(0) + ".";
      }
      else {
        message = "Found unused dependencies on Node.js core libraries.";
      }
      final JLabel title = new JLabel(message);
      title.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
      String dependenciesStr = needlessLibraryNames.size() == 1 ? "dependency" : "dependencies";
      final JButton fixButton = new JButton("Remove unused " + dependenciesStr);

      fixButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          needlessLibraryDependencyManager.removeNeedlessUsageScope();
          // Clearing is deferred with ModalityState.any so it still runs while a modal dialog,
          // such as Settings, is open.
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              myNeedlessCoreLibrariesPanel.removeAll();
              myNeedlessCoreLibrariesPanel.revalidate();
              myNeedlessCoreLibrariesPanel.repaint();
            }
          }, ModalityState.any());
        }
      });
      JPanel content = SwingHelper.newLeftAlignedVerticalPanel(title, fixButton);

      JPanel res = SwingHelper.newHorizontalPanel(
        0,
        new JLabel(UIUtil.getBalloonWarningIcon()),
        Box.createHorizontalStrut(10),
        content
      );
      res.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
      myNeedlessCoreLibrariesPanel.add(res, BorderLayout.CENTER);
    }

    showCard(CARD_CORE_LIBRARY_EXISTS);
  }

  private void showCoreLibraryDoesNotExist(@NotNull final String version, @NotNull final String nodeInterpreterPath) {
    if (myCoreLibraryDoesNotExistLabel == null) {
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 15, 5));
      // The label carries the warning icon; its text is set on every call, after the block.
      myCoreLibraryDoesNotExistLabel = new JLabel(UIUtil.getBalloonWarningIcon());
      panel.add(myCoreLibraryDoesNotExistLabel);

      final JButton setupButton = new JButton("Configure...");
      setupButton.setMnemonic('C');
      setupButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          // The button delegates to whatever listener was installed by the latest call, so it
          // never needs rewiring.
          if (myCoreLibraryDoesNotExistSetupActionListener != null) {
            myCoreLibraryDoesNotExistSetupActionListener.actionPerformed(e);
          }
        }
      });
      panel.add(setupButton);
      myCardPanel.add(panel, CARD_CORE_LIBRARY_DOES_NOT_EXIST);
    }

    String text = NodeJSBundle.message("settings.nodejs.core_library.does_not_exists");
    // The leading space separates the text from the icon.
    myCoreLibraryDoesNotExistLabel.setText(" " + text);

    myCoreLibraryDoesNotExistSetupActionListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        SetupNodeCoreSourcesDialog dialog = new SetupNodeCoreSourcesDialog(myProject, version, nodeInterpreterPath, myRequestor);
        dialog.show();

        // After the dialog returns, the view is refreshed with the same values, so it switches to
        // the exists card if the library now exists.
        NodeCoreSourcesView.this.versionUpdated(version, nodeInterpreterPath);
      }
    };

    showCard(CARD_CORE_LIBRARY_DOES_NOT_EXIST);
  }

  @Override
  public void versionUpdatingStarted() {
    showNodeVersionUpdatingCard();
  }

  @Override
  public void versionUpdated(@Nullable final String version, @NotNull final String nodeInterpreterPath) {
    // A null version means no interpreter version was found, so no lookup is done.
    if (version == null) {
      showNodeVersionNotFoundCard();
      return;
    }

    // The Ref carries the name out of the read-action Runnable to pick the card afterwards.
    final Ref<String> coreLibraryNameRef = Ref.create(null);
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      @Override
      public void run() {
        final JSLibraryManager libraryManager = ServiceManager.getService(myProject, JSLibraryManager.class);
        // Looked up by the name derived from the version; if no library has that name, the card
        // that offers setup is shown.
        ScriptingLibraryModel libraryModel = libraryManager.getLibraryByName(NodeSettingsUtil.getCoreLibraryName(version));
        if (libraryModel != null) {
          coreLibraryNameRef.set(libraryModel.getName());
        }
      }
    });

    final String coreLibraryName = coreLibraryNameRef.get();
    if (coreLibraryName != null) {
      showCoreLibraryExists(coreLibraryName);
    }
    else {
      showCoreLibraryDoesNotExist(version, nodeInterpreterPath);
    }
  }

}
