/*
 * Builds and drives the settings form for a Mocha run configuration, as a Swing panel of labelled
 * rows. The constructor lays out every field once, and createEditor only hands back that finished
 * panel. resetEditorFrom fills the fields from two sources: the configuration's MochaRunSettings
 * and the values kept by MochaGlobalSettingsUtil. applyEditorTo reads the fields back, sends the
 * interpreter path and Mocha package directory to MochaGlobalSettingsUtil, and puts everything
 * else into a fresh MochaRunSettings. Two of the fields fill their dropdown history on demand by
 * searching for node modules, starting from the project base directory.
 */
package com.jetbrains.nodejs.mocha.execution;

import com.intellij.execution.configuration.EnvironmentVariablesComponent;
import com.intellij.ide.BrowserUtil;
import com.intellij.javascript.nodejs.CompletionModuleInfo;
import com.intellij.javascript.nodejs.NodeModuleSearchUtil;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.javascript.nodejs.NodeUIUtil;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.FixedSizeButton;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ListCellRendererWrapper;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;
import com.intellij.util.NotNullProducer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.intellij.webcore.ui.SwingHelper;
import com.jetbrains.nodejs.NodeJSBundle;
import com.jetbrains.nodejs.mocha.MochaUI;
import com.jetbrains.nodejs.settings.NodeSettingsUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits two kinds of state. Working dir, test dir, environment, UI, recursion and required module
 * live in the configuration's MochaRunSettings; interpreter path and Mocha package dir go through
 * MochaGlobalSettingsUtil instead.
 */
public class MochaRunConfigurationEditor extends SettingsEditor<MochaRunConfiguration> {
  /**
   * Kept so the lazy history producers can use the project base directory as their search start,
   * and so the package directory can be loaded and stored for this project.
   */
  private final Project myProject;
  private final JPanel myRootComponent;
  private final TextFieldWithHistoryWithBrowseButton myNodeInterpreterPathTextFieldWithBrowseButton;
  private final TextFieldWithHistoryWithBrowseButton myMochaPackageDirPathTextFieldWithBrowseButton;
  private final TextFieldWithBrowseButton myWorkingDirTextFieldWithBrowseButton;
  private final TextFieldWithBrowseButton myTestDirTextFieldWithBrowseButton;
  /**
   * Created at the field declaration, so it already exists when the constructor sets its label
   * position and places it.
   */
  private final EnvironmentVariablesComponent myEnvironmentComponent = new EnvironmentVariablesComponent();
  /**
   * Raw combo box holding MochaUI constants; applyEditorTo casts the selection back before using
   * it.
   */
  private final JComboBox myUiCombobox;
  private final TextFieldWithHistoryWithBrowseButton myRequireModuleTextFieldWithBrowseButton;
  private final JCheckBox myRecursiveCheckBox;

  /**
   * Lays out a two-column GridBag form of rows 0 to 6. Labels sit in column 0, anchored east.
   * Fields sit in column 1 with weightx 1, so they take the spare width. Every row after the first
   * gets a top inset of verticalSpace (4), and every field gets a left inset of horizontalSpace
   * (10).
   */
  public MochaRunConfigurationEditor(@NotNull Project project) {
    myProject = project;
    int verticalSpace = 4;
    int horizontalSpace = 10;

    JPanel panel = new JPanel(new GridBagLayout());
    JLabel nodeInterpreterLabel = new JLabel("Node interpreter:");
    nodeInterpreterLabel.setDisplayedMnemonic('o');
    panel.add(nodeInterpreterLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
                                                           GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    myNodeInterpreterPathTextFieldWithBrowseButton = NodeUIUtil.createNodeInterpreterTextField(project);
    nodeInterpreterLabel.setLabelFor(myNodeInterpreterPathTextFieldWithBrowseButton);
    panel.add(myNodeInterpreterPathTextFieldWithBrowseButton,
              new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
                                     GridBagConstraints.HORIZONTAL, new Insets(0, horizontalSpace, 0, 0), 0, 0));

    JLabel mochaPackageLabel = new JLabel("Mocha node package:");
    mochaPackageLabel.setDisplayedMnemonic('M');
    panel.add(mochaPackageLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
                                                        GridBagConstraints.NONE, new Insets(verticalSpace, 0, 0, 0), 0, 0));
    myMochaPackageDirPathTextFieldWithBrowseButton = createMochaPackageDirPathTextField(project);
    mochaPackageLabel.setLabelFor(myMochaPackageDirPathTextFieldWithBrowseButton);
    panel.add(myMochaPackageDirPathTextFieldWithBrowseButton,
              new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
                                     GridBagConstraints.HORIZONTAL, new Insets(verticalSpace, horizontalSpace, 0, 0), 0, 0));

    JLabel workingDirLabel = new JLabel("Working directory:");
    workingDirLabel.setDisplayedMnemonic('W');
    panel.add(workingDirLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
                                                      GridBagConstraints.NONE, new Insets(verticalSpace, 0, 0, 0), 0, 0));
    myWorkingDirTextFieldWithBrowseButton = createWorkingDirTextField(project);
    workingDirLabel.setLabelFor(myWorkingDirTextFieldWithBrowseButton);
    panel.add(myWorkingDirTextFieldWithBrowseButton,
              new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
                                     GridBagConstraints.HORIZONTAL, new Insets(verticalSpace, horizontalSpace, 0, 0), 0, 0));

    // The environment component carries its own label, so it spans both columns (gridwidth 2) and
    // its label is placed to the west of it.
    myEnvironmentComponent.setLabelLocation(BorderLayout.WEST);
    panel.add(myEnvironmentComponent, new GridBagConstraints(0, 3, 2, 1, 0, 0, GridBagConstraints.WEST,
                                                             GridBagConstraints.HORIZONTAL, new Insets(verticalSpace, horizontalSpace, 0, 0), 0, 0));

    JLabel testDirLabel = new JLabel("Test directory:");
    testDirLabel.setDisplayedMnemonic('d');
    panel.add(testDirLabel, new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.EAST,
                                                   GridBagConstraints.NONE, new Insets(verticalSpace, 0, 0, 0), 0, 0));
    myTestDirTextFieldWithBrowseButton = createTestDirPathTextField(project);
    testDirLabel.setLabelFor(myTestDirTextFieldWithBrowseButton);
    panel.add(myTestDirTextFieldWithBrowseButton,
              new GridBagConstraints(1, 4, 1, 1, 1, 0, GridBagConstraints.WEST,
                                     GridBagConstraints.HORIZONTAL, new Insets(verticalSpace, horizontalSpace, 0, 0), 0, 0));

    JLabel uiLabel = new JLabel("User interface:");
    uiLabel.setDisplayedMnemonic('U');
    panel.add(uiLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.EAST,
                                              GridBagConstraints.NONE, new Insets(verticalSpace, 0, 0, 0), 0, 0));

    myUiCombobox = createUiCombobox();
    uiLabel.setLabelFor(myUiCombobox);
    myRecursiveCheckBox = new JCheckBox("Include sub directories");
    // The UI combo box first gets an information button that opens the interfaces description in a
    // browser. It is then combined with the recursion checkbox into one cell.
    JPanel uiPanel = wrapWithInformationButton(myUiCombobox, "Show description in browser", "http://visionmedia.github.io/mocha/#interfaces");
    JPanel uiAndCheckboxPanel = createUiAndRecursivePanel(uiPanel, myRecursiveCheckBox);
    // Unlike the other field rows, this cell has weightx 0. The inner panel's filler decides how
    // the checkbox sits relative to the combo box.
    panel.add(uiAndCheckboxPanel, new GridBagConstraints(1, 5, 1, 1, 0, 0,
                                                   GridBagConstraints.WEST,
                                                   GridBagConstraints.HORIZONTAL, new Insets(verticalSpace, horizontalSpace, 0, 0), 0, 0));

    JLabel requireLabel = new JLabel("Require module:");
    requireLabel.setDisplayedMnemonic('R');
    panel.add(requireLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.EAST,
                                                   GridBagConstraints.NONE, new Insets(verticalSpace, 0, 0, 0), 0, 0));
    myRequireModuleTextFieldWithBrowseButton = createRequireModuleTextFieldWithBrowseButton(project);
    requireLabel.setLabelFor(myRequireModuleTextFieldWithBrowseButton);
    JComponent requirePanel = wrapWithInformationButton(myRequireModuleTextFieldWithBrowseButton, "Show description in browser", "http://visionmedia.github.io/mocha/#require-option");
    panel.add(requirePanel, new GridBagConstraints(1, 6, 1, 1, 1, 0,
                                              GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL, new Insets(verticalSpace, horizontalSpace, 0, 0), 0, 0));

    // Runs after all labels exist. The environment label lives inside a component spanning both
    // columns, so the grid column alone would not line it up with the others. Padding every label
    // to the widest preferred width makes all fields start at the same x.
    ensureMaxWidth(nodeInterpreterLabel, mochaPackageLabel, workingDirLabel, testDirLabel, uiLabel, requireLabel,
                   myEnvironmentComponent.getLabel());

    myRootComponent = panel;
  }

  @NotNull
  private static JPanel createUiAndRecursivePanel(JPanel uiPanel, JCheckBox recursiveCheckBox) {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(uiPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                                              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(new JPanel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                              GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(recursiveCheckBox, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                              GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    return panel;
  }

  @NotNull
  private static JPanel wrapWithInformationButton(@NotNull JComponent component,
                                                  @NotNull String informationButtonTooltip,
                                                  @NotNull final String informationUrl) {
    // BorderLayout with a 2-pixel horizontal gap. The wrapped component stretches in CENTER and
    // the fixed-size button sits to its right.
    JPanel panel = new JPanel(new BorderLayout(2, 0));
    panel.add(component, BorderLayout.CENTER);

    FixedSizeButton informationButton = new FixedSizeButton();
    informationButton.setToolTipText(informationButtonTooltip);
    informationButton.setIcon(UIUtil.getBalloonInformationIcon());
    // informationUrl is declared final because this anonymous listener captures it. Each click
    // opens that same URL.
    informationButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        BrowserUtil.launchBrowser(informationUrl);
      }
    });
    panel.add(informationButton, BorderLayout.EAST);
    return panel;
  }

  /**
   * Two passes. The first finds the largest preferred width. The second right-aligns every label
   * and widens only the narrower ones, keeping their own height. Example: preferred widths 90 and
   * 120 give maxWidth 120, so the 90-wide label is set to 120 and the other is left as is. With no
   * labels, maxWidth stays -1 and nothing changes.
   */
  private static void ensureMaxWidth(@NotNull JLabel... labels) {
    int maxWidth = -1;
    for (JLabel label : labels) {
      maxWidth = Math.max(maxWidth, label.getPreferredSize().width);
    }
    for (JLabel label : labels) {
      label.setHorizontalAlignment(SwingConstants.RIGHT);
      Dimension pref = label.getPreferredSize();
      if (pref.width < maxWidth) {
        label.setPreferredSize(new Dimension(maxWidth, pref.height));
      }
    }
  }

  @NotNull
  private TextFieldWithHistoryWithBrowseButton createMochaPackageDirPathTextField(@NotNull Project project) {
    TextFieldWithHistoryWithBrowseButton packageDirPathComponent = new TextFieldWithHistoryWithBrowseButton();
    final TextFieldWithHistory textFieldWithHistory = packageDirPathComponent.getChildComponent();
    textFieldWithHistory.setHistorySize(-1);
    // The producer runs when the dropdown is expanded, so the module search happens then rather
    // than while the form is being built.
    SwingHelper.addHistoryOnExpansion(textFieldWithHistory, new NotNullProducer<List<String>>() {
      @Override
      @NotNull
      public List<String> produce() {
        // The settings may be null. The global modules directory is initialised only when they
        // exist, but the search below still runs and receives whatever value was returned, null
        // included.
        NodeSettings nodeSettings = MochaGlobalSettingsUtil.getNodeSettings();
        if (nodeSettings != null) {
          nodeSettings.initGlobalNodeModulesDir();
        }
        List<CompletionModuleInfo> modules = ContainerUtil.newArrayList();
        VirtualFile requester = myProject.getBaseDir();
        // Collects modules named "mocha" that can be found from the project base directory, into
        // the modules list.
        NodeModuleSearchUtil.findModulesWithName(modules, "mocha", requester, nodeSettings, true);
        List<String> moduleDirs = ContainerUtil.newArrayListWithExpectedSize(modules.size());
        // Keeps only results that resolve to an existing directory, and converts each path to the
        // platform's separators so it matches what a user would type.
        for (CompletionModuleInfo module : modules) {
          VirtualFile dir = module.getVirtualFile();
          if (dir != null && dir.isDirectory()) {
            moduleDirs.add(FileUtil.toSystemDependentName(dir.getPath()));
          }
        }
        // Sorted alphabetically, so the dropdown order does not depend on the search order.
        Collections.sort(moduleDirs);
        return moduleDirs;
      }
    });
    // Adds path completion and a browse button that only accepts a single folder.
    SwingHelper.installFileCompletionAndBrowseDialog(project,
                                                     packageDirPathComponent,
                                                     NodeJSBundle.message("runConfiguration.mocha.package_dir.browse_dialog.title"),
                                                     FileChooserDescriptorFactory.createSingleFolderDescriptor());
    return packageDirPathComponent;
  }

  @NotNull
  private static TextFieldWithBrowseButton createTestDirPathTextField(@NotNull Project project) {
    TextFieldWithBrowseButton textFieldWithBrowseButton = new TextFieldWithBrowseButton(new JTextField());
    SwingHelper.installFileCompletionAndBrowseDialog(project,
                                                     textFieldWithBrowseButton,
                                                     NodeJSBundle.message("runConfiguration.mocha.test_dir.browse_dialog.title"),
                                                     FileChooserDescriptorFactory.createSingleFolderDescriptor());
    return textFieldWithBrowseButton;
  }

  @NotNull
  private static TextFieldWithBrowseButton createWorkingDirTextField(@NotNull Project project) {
    TextFieldWithBrowseButton textFieldWithBrowseButton = new TextFieldWithBrowseButton(new JTextField());
    SwingHelper.installFileCompletionAndBrowseDialog(project,
                                                     textFieldWithBrowseButton,
                                                     NodeJSBundle.message("runConfiguration.mocha.working_dir.browse_dialog.title"),
                                                     FileChooserDescriptorFactory.createSingleFolderDescriptor());
    return textFieldWithBrowseButton;
  }

  @NotNull
  private static JComboBox createUiCombobox() {
    // The model holds every MochaUI constant in declaration order. The renderer shows each
    // constant's name(); a value that is not a MochaUI keeps the wrapper's default text.
    ComboBoxModel model = new DefaultComboBoxModel<MochaUI>(MochaUI.values());
    JComboBox comboBox = new ComboBox(model);
    comboBox.setRenderer(new ListCellRendererWrapper() {
      public void customize(JList list, Object value, int index, boolean selected, boolean hasFocus) {
        if (value instanceof MochaUI) {
          MochaUI ui = (MochaUI) value;
          setText(ui.name());
        }
      }
    });
    return comboBox;
  }

  @NotNull
  private TextFieldWithHistoryWithBrowseButton createRequireModuleTextFieldWithBrowseButton(@NotNull Project project) {
    TextFieldWithHistoryWithBrowseButton moduleNameComponent = new TextFieldWithHistoryWithBrowseButton();
    TextFieldWithHistory textFieldWithHistory = moduleNameComponent.getChildComponent();
    textFieldWithHistory.setHistorySize(-1);
    SwingHelper.addHistoryOnExpansion(textFieldWithHistory, new NotNullProducer<List<String>>() {
      @Override
      @NotNull
      public List<String> produce() {
        NodeSettings nodeSettings = NodeSettingsUtil.getSettings();
        nodeSettings.initGlobalNodeModulesDir();
        List<CompletionModuleInfo> modules = ContainerUtil.newArrayList();
        VirtualFile requester = myProject.getBaseDir();
        NodeModuleSearchUtil.findModulesWithName(modules, "should", requester, nodeSettings, true);
        List<String> moduleDirs = ContainerUtil.newArrayListWithExpectedSize(modules.size());
        for (CompletionModuleInfo module : modules) {
          VirtualFile dir = module.getVirtualFile();
          if (dir != null && dir.isDirectory()) {
            moduleDirs.add(FileUtil.toSystemDependentName(dir.getPath()));
          }
        }
        Collections.sort(moduleDirs);
        return moduleDirs;
      }
    });
    SwingHelper.installFileCompletionAndBrowseDialog(project,
                                                     moduleNameComponent,
                                                     NodeJSBundle.message("runConfiguration.mocha.require_module.browse_dialog.title"),
                                                     FileChooserDescriptorFactory.createSingleFolderDescriptor());
    return moduleNameComponent;
  }

  @Override
  protected void resetEditorFrom(@NotNull MochaRunConfiguration configuration) {
    MochaRunSettings runSettings = configuration.getRunSettings();

    String nodeInterpreterPath = MochaGlobalSettingsUtil.getNodeInterpreterPath();
    setTextAndAddToHistory(myNodeInterpreterPathTextFieldWithBrowseButton.getChildComponent(), nodeInterpreterPath);

    String mochaNodePackageDir = MochaGlobalSettingsUtil.getMochaNodePackageDir(myProject, null);
    setTextAndAddToHistory(myMochaPackageDirPathTextFieldWithBrowseButton.getChildComponent(), mochaNodePackageDir);

    myWorkingDirTextFieldWithBrowseButton.setText(runSettings.getWorkingDir());
    myTestDirTextFieldWithBrowseButton.setText(runSettings.getTestDirPath());
    myEnvironmentComponent.setEnvs(runSettings.getEnv());
    myEnvironmentComponent.setPassParentEnvs(runSettings.isPassParentEnv());
    myUiCombobox.setSelectedItem(runSettings.getUI());
    myRecursiveCheckBox.setSelected(runSettings.isRecursive());
    // A non-empty required module is recorded in history. An empty or null one just clears the
    // field, so no blank entry is added to the history.
    if (StringUtil.isNotEmpty(runSettings.getRequiredModule())) {
      setTextAndAddToHistory(myRequireModuleTextFieldWithBrowseButton.getChildComponent(), runSettings.getRequiredModule());
    }
    else {
      myRequireModuleTextFieldWithBrowseButton.getChildComponent().setText("");
    }
  }

  /**
   * Order matters: addCurrentTextToHistory records whatever text is in the field, so the text must
   * be set first.
   */
  private static void setTextAndAddToHistory(@NotNull TextFieldWithHistory textFieldWithHistory, @Nullable String text) {
    textFieldWithHistory.setText(text);
    textFieldWithHistory.addCurrentTextToHistory();
  }

  @Override
  protected void applyEditorTo(@NotNull MochaRunConfiguration configuration) throws ConfigurationException {
    String nodeInterpreterPath = myNodeInterpreterPathTextFieldWithBrowseButton.getChildComponent().getText();
    MochaGlobalSettingsUtil.storeNodeInterpreterPath(nodeInterpreterPath);
    String mochaNodePackageDir = myMochaPackageDirPathTextFieldWithBrowseButton.getChildComponent().getText();
    MochaGlobalSettingsUtil.storeMochaPackageDir(myProject, mochaNodePackageDir);

    String workingDirPath = myWorkingDirTextFieldWithBrowseButton.getText();
    String testDirPath = myTestDirTextFieldWithBrowseButton.getText();

    MochaRunSettings.Builder builder = new MochaRunSettings.Builder();
    builder
      .setWorkingDir(workingDirPath)
      .setTestDirPath(testDirPath)
      .setEnv(myEnvironmentComponent.getEnvs())
      .setPassParentEnv(myEnvironmentComponent.isPassParentEnvs())
      .setRequiredModule(myRequireModuleTextFieldWithBrowseButton.getChildComponent().getText())
      .setRecursive(myRecursiveCheckBox.isSelected());
    // tryCast yields null when nothing is selected or the item is not a MochaUI. In that case
    // setUi is skipped and the builder keeps its own default.
    MochaUI ui = ObjectUtils.tryCast(myUiCombobox.getSelectedItem(), MochaUI.class);
    if (ui != null) {
      builder.setUi(ui);
    }
    configuration.setRunSettings(builder.build());
  }

  @NotNull
  @Override
  protected JComponent createEditor() {
    return myRootComponent;
  }
}
