/*
 * Builds the settings panel of an Express project generator: fields for the Node.js interpreter
 * and npm paths, plus an options block with the Express version, template engine, CSS engine and
 * session checkbox. Editing the node path may move the npm path to a sibling npm, and then both
 * paths go to ExpressVersionView, which reloads the versions. When the selected version changes,
 * the view calls back into the peer, which refills both engine combo boxes and tells the
 * registered state listeners whether a version exists. validate and getSettings read the same
 * fields, and mySuggestedNpmPath with the auto-change flag is what keeps user edits apart from
 * automatic ones.
 */
package com.jetbrains.nodejs.boilerplate.express;

import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.javascript.nodejs.NodeUIUtil;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.platform.WebProjectGenerator;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.ContainerUtilRt;
import com.intellij.webcore.ui.SwingHelper;
import com.jetbrains.nodejs.settings.NodeSettingsUtil;
import com.jetbrains.nodejs.util.ui.UIHelper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExpressProjectPeer implements WebProjectGenerator.GeneratorPeer<ExpressProjectSettings> {
  private static final String NODE_EXECUTABLE_PATH_LABEL = "\u001bNode.js interpreter:";
  private static final String NPM_EXECUTABLE_PATH_LABEL = "N\u001bpm executable:";

  /**
   * A copy-on-write list, so fireStateChanged loops over a snapshot even if a listener is added
   * while it runs.
   */
  private final List<WebProjectGenerator.SettingsStateListener> myStateListeners = ContainerUtil.createLockFreeCopyOnWriteList();
  private final TextFieldWithHistoryWithBrowseButton myNodePathComponent;
  private final TextFieldWithBrowseButton myNpmPathComponent;
  private final ExpressVersionView myVersionView;

  private final JCheckBox mySessionSupport;
  private final JComboBox myTemplateEngine;
  private final JComboBox myStylesheetEngine;

  private final JPanel myContentPanel;
  private final JPanel myOptionsPanel;

  /**
   * Last npm path the code itself put in the npm field. While the field still equals it, the user
   * has not typed their own path, so a node path change may replace it.
   */
  private String mySuggestedNpmPath;
  // Set while the npm path is changed programmatically, so the npm field listener skips a duplicate version update.
  private boolean myAutoChangingNpmPath = false;

  /**
   * Order matters: both engine combos exist before the version view, because the view's listener
   * refills them. The document listeners are attached only after the initial texts are set, so
   * setting those texts triggers no refresh.
   */
  protected ExpressProjectPeer() {
    myNodePathComponent = createNodeInterpreterPathFieldWithBrowseButton();
    myNpmPathComponent = createNpmPathFieldWithBrowseButton();
    // Capturing the initial text makes an untouched npm field count as the suggested value.
    mySuggestedNpmPath = myNpmPathComponent.getText();
    myTemplateEngine = UIHelper.createComboboxWithUnavailableDefaultValue();
    myStylesheetEngine = UIHelper.createComboboxWithUnavailableDefaultValue();
    myVersionView = new ExpressVersionView(new MyExpressVersionListener());

    myNodePathComponent.getChildComponent().getTextEditor().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        // The npm path is updated first so that the version refresh sees the new pair. The npm
        // listener is muted during that update, so one node edit gives exactly one refresh.
        updateNpmPathIfAppropriate();
        updateExpressVersion();
      }
    });
    myNpmPathComponent.getTextField().getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        // Only user edits of the npm field refresh here; automatic ones are already covered by the
        // node listener.
        if (!myAutoChangingNpmPath) {
          updateExpressVersion();
        }
      }
    });
    updateExpressVersion(); // update express version for default node and npm paths

    mySessionSupport = new JCheckBox("Add session support");
    myOptionsPanel = createOptionsPanel(myVersionView, mySessionSupport, myTemplateEngine, myStylesheetEngine);

    JPanel pathsPanel = createPathsPanel();
    myContentPanel = UIHelper.createGrowingDownPanelWithHorizontallyStretchedComponent(
      SwingHelper.newLeftAlignedVerticalPanel(pathsPanel, myOptionsPanel)
    );
  }

  /**
   * The npm field is rewritten only while it still holds the suggestion. Example: suggested /a/npm
   * and the node path changes to /b/node, where /b/npm is executable: the field becomes /b/npm and
   * the suggestion follows, so a later node change can move it again. If the user had typed
   * /c/npm, the equality fails and the field is left alone. If no sibling is found, nothing
   * changes.
   */
  private void updateNpmPathIfAppropriate() {
    if (myNpmPathComponent.getText().equals(mySuggestedNpmPath)) {
      final File npmFile = guessNpmFileByInterpreterPath(myNodePathComponent.getChildComponent().getText());
      if (npmFile != null) {
        final String newNpmPath = npmFile.getAbsolutePath();
        mySuggestedNpmPath = newNpmPath;
        // Setting the flag inside try/finally ensures that a throwing setText cannot leave the npm
        // listener muted for good.
        myAutoChangingNpmPath = true;
        try {
          myNpmPathComponent.setText(newNpmPath);
        }
        finally {
          myAutoChangingNpmPath = false;
        }
      }
    }
  }

  /**
   * Looks next to the interpreter for npm, or npm.cmd on Windows. It returns that file only if the
   * interpreter is an existing file and the candidate is an existing executable file, and null
   * otherwise. Example: /usr/local/bin/node gives /usr/local/bin/npm.
   */
  @Nullable
  private static File guessNpmFileByInterpreterPath(@NotNull final String interpreterPath) {
    final File interpreterFile = new File(interpreterPath);
    if (interpreterFile.isFile()) {
      final File parentDir = interpreterFile.getParentFile();
      if (parentDir.isDirectory()) {
        final File npmFile = new File(parentDir, SystemInfo.isWindows ? "npm.cmd" : "npm");
        if (npmFile.isFile() && npmFile.canExecute()) {
          return npmFile;
        }
      }
    }
    return null;
  }

  private void updateExpressVersion() {
    // Raw field texts are passed as typed; the view decides whether they are usable.
    myVersionView.updateUsingPaths(myNodePathComponent.getChildComponent().getText(), myNpmPathComponent.getText());
  }

  /**
   * Called from the version listener, so validSettings is true exactly when a version is selected.
   */
  private void fireStateChanged(boolean validSettings) {
    for (WebProjectGenerator.SettingsStateListener listener : myStateListeners) {
      listener.stateChanged(validSettings);
    }
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return myContentPanel;
  }

  @Override
  public void buildUI(@NotNull SettingsStep settingsStep) {
    // Uses the same labels as createPathsPanel, so the wizard step and the standalone panel show
    // the paths identically.
    settingsStep.addSettingsField(NODE_EXECUTABLE_PATH_LABEL, SwingHelper.wrapWithHorizontalStretch(myNodePathComponent));
    settingsStep.addSettingsField(NPM_EXECUTABLE_PATH_LABEL, myNpmPathComponent);
    settingsStep.addSettingsComponent(myOptionsPanel);
  }

  @NotNull
  @Override
  public ExpressProjectSettings getSettings() {
    final ExpressTemplateEngine templateEngine = (ExpressTemplateEngine)myTemplateEngine.getSelectedItem();
    final ExpressStylesheetEngine cssEngine = (ExpressStylesheetEngine)myStylesheetEngine.getSelectedItem();
    ExpressVersion version = myVersionView.getExpressVersion();
    if (version == null) {
      throw new RuntimeException("selected express version is null");
    }
    return new ExpressProjectSettings(
      new File(myNodePathComponent.getChildComponent().getText()),
      new File(myNpmPathComponent.getText()),
      version,
      templateEngine,
      cssEngine,
      mySessionSupport.isSelected()
    );
  }

  @Override
  public ValidationInfo validate() {
    ValidationInfo info = validatePaths();
    if (info != null) {
      return info;
    }
    ExpressVersion version = myVersionView.getExpressVersion();
    if (version == null) {
      return new ValidationInfo("Express version is unavailable", myVersionView.getComboBox());
    }
    // tryCast gives null both for no selection and for an item of another type, so both report the
    // engine as unavailable.
    ExpressTemplateEngine templateEngine = ObjectUtils.tryCast(myTemplateEngine.getSelectedItem(), ExpressTemplateEngine.class);
    if (templateEngine == null) {
      return new ValidationInfo("Template engine is unavailable", myTemplateEngine);
    }
    ExpressStylesheetEngine stylesheetEngine = ObjectUtils.tryCast(myStylesheetEngine.getSelectedItem(), ExpressStylesheetEngine.class);
    if (stylesheetEngine == null) {
      return new ValidationInfo("Stylesheet engine is unavailable", myStylesheetEngine);
    }
    return null;
  }

  @Nullable
  private ValidationInfo validatePaths() {
    ValidationInfo info;
    info = validatePath(myNodePathComponent.getChildComponent().getTextEditor(), "Path to node is incorrect");
    if (info != null) {
      return info;
    }
    info = validatePath(myNpmPathComponent.getTextField(), "Path to npm is incorrect");
    if (info != null) {
      return info;
    }
    return null;
  }

  @Nullable
  private static ValidationInfo validatePath(@NotNull JTextField textComponent, @NotNull String errorMessage) {
    final File file = new File(textComponent.getText());
    if (!file.isFile() || !file.isAbsolute() || !file.canExecute()) {
      return new ValidationInfo(errorMessage, textComponent);
    }
    return null;
  }

  @Override
  public boolean isBackgroundJobRunning() {
    // The wizard sees a running job while the view is still loading versions.
    return myVersionView.isLoadingVersions();
  }

  @Override
  public void addSettingsStateListener(@NotNull WebProjectGenerator.SettingsStateListener listener) {
    myStateListeners.add(listener);
  }

  @NotNull
  private static TextFieldWithHistoryWithBrowseButton createNodeInterpreterPathFieldWithBrowseButton() {
    final TextFieldWithHistoryWithBrowseButton comp = NodeUIUtil.createNodeInterpreterTextField(null);
    final String interpreterPath = NodeSettingsUtil.getSettings().getInterpreterPath();
    if (StringUtil.isNotEmpty(interpreterPath)) {
      final TextFieldWithHistory textFieldWithHistory = comp.getChildComponent();
      textFieldWithHistory.setText(interpreterPath);
      textFieldWithHistory.addCurrentTextToHistory();
    }
    SwingHelper.setPreferredSizeToFitText(comp.getChildComponent());
    return comp;
  }

  @NotNull
  private static TextFieldWithBrowseButton createNpmPathFieldWithBrowseButton() {
    final NodeSettings nodeSettings = NodeSettingsUtil.getSettings();
    File npmFile = guessNpmFileByInterpreterPath(nodeSettings.getInterpreterPath());
    if (npmFile == null) {
      npmFile = NodeSettingsUtil.guessNpmExecutableFile();
    }
    final String initialText = npmFile != null ? npmFile.getAbsolutePath() : null;
    return createFilePathFieldWithBrowseButton(
      "Select Node Package Manager",
      "Please specify absolute path to executable file - " + NodeSettingsUtil.NPM_EXE_FILE_BASE_NAME,
      initialText);
  }

  @NotNull
  private static TextFieldWithBrowseButton createFilePathFieldWithBrowseButton(@NotNull String title,
                                                                               @NotNull String description,
                                                                               @Nullable String initialText) {
    final TextFieldWithBrowseButton comp = new TextFieldWithBrowseButton(new JTextField());
    comp.addBrowseFolderListener(
      title,
      description,
      null,
      FileChooserDescriptorFactory.createSingleLocalFileDescriptor()
    );
    if (initialText != null) {
      comp.setText(initialText);
      SwingHelper.setPreferredSizeToFitText(comp.getTextField());
    }
    return comp;
  }

  @NotNull
  private JPanel createPathsPanel() {
    final List<Pair<String, Component>> titlesLines = ContainerUtil.newArrayList(
      Pair.<String, Component>create(NODE_EXECUTABLE_PATH_LABEL, myNodePathComponent),
      Pair.<String, Component>create(NPM_EXECUTABLE_PATH_LABEL, myNpmPathComponent)
    );
    // Lays out the two label/field pairs with 5-pixel gaps, using the same labels as buildUI.
    return UIHelper.createTitledLinePanel(titlesLines, 5, 5);
  }

  @NotNull
  private static JPanel createOptionsPanel(@NotNull ExpressVersionView versionView,
                                           @NotNull JCheckBox addSessionSupport,
                                           @NotNull JComboBox templateEngine,
                                           @NotNull JComboBox cssEngine) {
    final JPanel tablePanel = new JPanel(new GridBagLayout());
    addRow(tablePanel, 0, "Express version:", versionView.getComboBox(), versionView.getRefreshView());
    addRow(tablePanel, 1, "Template engine:", templateEngine);
    addRow(tablePanel, 2, "CSS engine:", cssEngine);

    final JPanel result = SwingHelper.newLeftAlignedVerticalPanel(tablePanel, Box.createVerticalStrut(5), addSessionSupport);

    result.setBorder(IdeBorderFactory.createTitledBorder("Options"));
    return result;
  }

  /**
   * The label goes in column 0, aligned right, and the components fill columns 1 and up. Only the
   * first component stretches horizontally. A trailing empty panel with weightx 1 absorbs the
   * extra width so the row stays packed to the left. Rows after the first get a 5-pixel top inset.
   * Example: row 0 with the version combo and refresh view places the label in column 0, the combo
   * in column 1, the refresh view in column 2 and the filler in column 3.
   */
  private static void addRow(@NotNull JPanel panel, int row, @NotNull String title, Component... components) {
    final int top = row == 0 ? 0 : 5;
    panel.add(new JLabel(title), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                                        new Insets(top, 0, 0, 0), 0, 0));
    int column = 1;
    for (Component component : components) {
      panel.add(component, new GridBagConstraints(column, row, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                  column == 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE,
                                                  new Insets(top, 5, 0, 0), 0, 0));
      column++;
    }
    panel.add(UIHelper.createEmptyPanel(), new GridBagConstraints(column, row, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                                  GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * Gets version changes from ExpressVersionView and lets the view check the paths before it loads
   * versions.
   */
  private class MyExpressVersionListener implements ExpressVersionListener {

    @Override
    public void selectedVersionUpdated(@Nullable ExpressVersion selectedVersion) {
      // Listeners are told first, so the wizard's valid state tracks whether a version exists
      // before the combos are refilled.
      fireStateChanged(selectedVersion != null);
      // With no version, both lists stay empty, so both combos are cleared of engine items.
      List<ExpressTemplateEngine> templates = Collections.emptyList();
      List<ExpressStylesheetEngine> stylesheets = Collections.emptyList();
      if (selectedVersion != null) {
        // These are mutable lists because more engines may be added below. JADE and EJS, and plain
        // CSS and Stylus, are offered for any non-null version.
        templates = ContainerUtilRt.newArrayList(ExpressTemplateEngine.JADE, ExpressTemplateEngine.EJS);
        stylesheets = ContainerUtilRt.newArrayList(ExpressStylesheetEngine.PLAIN_CSS, ExpressStylesheetEngine.STYLUS);
        if (selectedVersion.compareTo(ExpressVersion.createFromRawVersion("3.0.0")) <= 0) {
          // Express 3.0.0 and newer also offer hogan and less; jshtml only express 3's own generator does.
          if (selectedVersion.compareTo(ExpressVersion.createFromRawVersion("4.0.0")) > 0) {
            templates.add(ExpressTemplateEngine.JSHTML);
          }
          templates.add(ExpressTemplateEngine.HOGAN);
          stylesheets.add(ExpressStylesheetEngine.LESS);
        }
      }
      SwingHelper.updateItems(myTemplateEngine, templates, null);
      SwingHelper.updateItems(myStylesheetEngine, stylesheets, null);
    }

    @Override
    public boolean validateNodeAndNpmPaths() {
      // Uses the same rules as validate, so the view will not try to load versions with paths that
      // validate would reject.
      return validatePaths() == null;
    }
  }
}
