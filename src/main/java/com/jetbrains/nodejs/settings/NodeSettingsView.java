/*
 * Builds the Node.js settings panel. An interpreter path field and a version display sit on top,
 * with a core-sources view and a packages view stacked below. Edits to the path field start an
 * asynchronous version lookup in NodeVersionView, which passes each result to the two lower views
 * registered as its listeners. setSettings pushes a path into the field later on the event thread,
 * and getSettings reads the field's current text back.
 */
package com.jetbrains.nodejs.settings;

import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.javascript.nodejs.NodeUIUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.ui.SwingHelper;
import com.jetbrains.nodejs.packages.NodePackagesView;
import com.jetbrains.nodejs.util.ui.UIHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeSettingsView {

  private final boolean myOneClickConfiguration;
  private final TextFieldWithHistoryWithBrowseButton myNodeInterpreterPath;
  private final NodeVersionView myNodeVersionView;
  private final JComponent myComponent;

  public NodeSettingsView(@NotNull Project project, @Nullable VirtualFile requestor, boolean oneClickConfiguration) {
    myOneClickConfiguration = oneClickConfiguration;
    myNodeInterpreterPath = NodeUIUtil.createNodeInterpreterTextField(project);
    myNodeVersionView = new NodeVersionView();

    // The path field and the version component are laid out as titled rows in a single panel.
    JPanel interpreterPanel = UIHelper.createTitledLinePanel(ContainerUtil.newArrayList(Pair.create("Node interpreter:", myNodeInterpreterPath),
                                                                          Pair.create("Version:", myNodeVersionView.getComponent())),
                                                             5, 4);

    NodeCoreSourcesView nodeCoreSourcesView = new NodeCoreSourcesView(project, requestor);
    // Listeners are added only after NodeVersionView's constructor has already reported its
    // initial "not found" state. They therefore first hear of a version when the path field
    // changes.
    myNodeVersionView.addListener(nodeCoreSourcesView);

    JPanel vertical = new JPanel(new GridBagLayout());
    // Rows 0 and 1 fill horizontally with zero vertical weight, so they keep their preferred
    // height. Row 2 has weight 1 and BOTH fill, so the packages view takes all extra space.
    vertical.add(interpreterPanel,
                 new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                                 new Insets(0, 0, 5, 0), 0, 0));
    vertical.add(nodeCoreSourcesView.getComponent(),
                 new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
                                                 new Insets(0, 0, 0, 0), 0, 0));

    NodePackagesView nodePackagesView = new NodePackagesView(project);
    myNodeVersionView.addListener(nodePackagesView);

    vertical.add(nodePackagesView.getComponent(),
                 new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                                                 new Insets(0, 0, 0, 0), 0, 0));

    myComponent = vertical;

    // This runs after the layout is built, and the field's current text becomes the baseline path.
    listenForNodeInterpreterPathUpdate();
  }

  private void listenForNodeInterpreterPathUpdate() {
    final JTextField textField = myNodeInterpreterPath.getChildComponent().getTextEditor();
    // Remembers the path of the last lookup that was started, so document events that leave the
    // text equal to it start no new lookup.
    final Ref<String> prevInterpreterPathRef = Ref.create(StringUtil.notNullize(textField.getText()));
    textField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        String interpreterPath = StringUtil.notNullize(textField.getText());
        String prevInterpreterPath = prevInterpreterPathRef.get();
        if (!prevInterpreterPath.equals(interpreterPath)) {
          // Lookups can overlap; NodeVersionView drops any result whose path is no longer the
          // latest request.
          myNodeVersionView.asyncUpdateInterpreterVersion(interpreterPath);
          prevInterpreterPathRef.set(interpreterPath);
        }
      }
    });
  }

  public void setSettings(@NotNull final NodeSettings settings) {
    // The update is deferred to the event thread with any modality, so it still runs while a modal
    // dialog such as the settings editor is showing. Setting the text fires the document listener,
    // which starts the version lookup.
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        String interpreterPath = settings.getInterpreterPath();

        TextFieldWithHistory textFieldWithHistory = myNodeInterpreterPath.getChildComponent();
        textFieldWithHistory.setText(interpreterPath);
        // Puts the applied path in the field's history list so it can be picked again later.
        textFieldWithHistory.addCurrentTextToHistory();

        // In one-click mode the field is widened to show the whole path, and the enclosing dialog,
        // if there is one, is grown to fit.
        if (myOneClickConfiguration) {
          SwingHelper.setPreferredSizeToFitText(textFieldWithHistory);
          DialogWrapper dialogWrapper = DialogWrapper.findInstance(myNodeInterpreterPath);
          if (dialogWrapper != null) {
            SwingHelper.adjustDialogSizeToMatchPreferredSize(dialogWrapper);
          }
        }
      }
    }, ModalityState.any());
  }

  @NotNull
  public NodeSettings getSettings() {
    // A null field text becomes an empty path, matching what NodeSettingsUtil produces when
    // nothing is configured.
    String interpreterPath = StringUtil.notNullize(myNodeInterpreterPath.getChildComponent().getText());
    return new NodeSettings(interpreterPath);
  }

  @NotNull
  public JComponent getComponent() {
    return myComponent;
  }
}
