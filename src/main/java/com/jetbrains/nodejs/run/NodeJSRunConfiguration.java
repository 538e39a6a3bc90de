package com.jetbrains.nodejs.run;

import com.google.common.collect.Maps;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configuration.EnvironmentVariablesComponent;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.LocatableConfigurationBase;
import com.intellij.execution.configurations.RefactoringListenerProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.ide.browsers.StartBrowserPanel;
import com.intellij.ide.browsers.StartBrowserSettings;
import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.ui.RawCommandLineEditor;
import com.intellij.ui.components.JBTabbedPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.net.NetUtils;
import com.jetbrains.nodejs.NodeModuleManager;
import com.jetbrains.nodejs.debug.NodeJSDebuggableConfiguration;
import com.jetbrains.nodejs.debug.NodeJSFileFinder;
import com.jetbrains.nodejs.execution.NodeCommandLineState;
import com.jetbrains.nodejs.settings.NodeSettingsUtil;
import com.jetbrains.nodejs.util.NodeParametersSerializationUtil;
import com.jetbrains.nodejs.util.RelativePathUIUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeJSRunConfiguration extends LocatableConfigurationBase
  implements NodeJSDebuggableConfiguration, RefactoringListenerProvider {

  private static final String PATH_TO_NODE = "path-to-node";
  private static final String NODE_PARAMETERS = "node-parameters";
  private static final String PATH_TO_JS_FILE = "path-to-js-file";
  private static final String APPLICATION_PARAMETERS = "application-parameters";
  private static final String APPLICATION_WORKING_DIR = "working-dir";
  private static final String PASS_PARENT_ENVS = "pass-parent-envs";

  @NotNull private String workingDir;

  private static final String DEFAULT_PATH_TO_NODE = "";
  private static final String DEFAULT_PATH_TO_JS_FILE = "";
  private static final String DEFAULT_PARAMETERS = "";
  private static final String DEFAULT_NODE_PARAMETERS = "";
  private static final boolean DEFAULT_PASS_PARENT_ENVS = true;

  @NotNull private String pathToNode = DEFAULT_PATH_TO_NODE;
  @NotNull private String pathToJSFile = DEFAULT_PATH_TO_JS_FILE;
  @NotNull private String applicationParameters = DEFAULT_PARAMETERS;
  @NotNull private String nodeParameters = DEFAULT_NODE_PARAMETERS;

  @NotNull private StartBrowserSettings myStartBrowserSettings = new StartBrowserSettings.Builder().build();
  private boolean myDefault = false;
  @NotNull private Map<String, String> myEnvs = new HashMap<>();

  @NotNull private Map<Class, Object> myExternalParameters = new HashMap<>();
  private boolean myPassParentEnvs = DEFAULT_PASS_PARENT_ENVS;

  @Nullable private String pathToNodeLastChecked;
  @Nullable private String pathToNodeProblem;


  @NotNull
  private static String getSpecifiedNodePath() {
    final NodeSettings settings = NodeSettingsUtil.getSettings();
    return settings.getInterpreterPath();
  }

  @NotNull
  public String getPathToJSFile() {
    return pathToJSFile;
  }

  @NotNull
  public String getWorkingDir() {
    return workingDir;
  }

  public void setWorkingDir(@NotNull String workingDir) {
    this.workingDir = workingDir;
  }

  @NotNull
  public StartBrowserSettings getStartBrowserSettings() {
    return myStartBrowserSettings;
  }

  public void setStartBrowserSettings(@NotNull StartBrowserSettings startBrowserSettings) {
    this.myStartBrowserSettings = startBrowserSettings;
  }

  @Override
  public RunConfiguration clone() {
    final NodeJSRunConfiguration clone = (NodeJSRunConfiguration)super.clone();
    clone.myDefault = false;
    if (pathToNode.isEmpty()) {
      clone.setPathToNode(getSpecifiedNodePath());
    }
    if (clone.workingDir.isEmpty()) {
      clone.workingDir = StringUtil.notNullize(getProject().getBasePath());
    }
    clone.myEnvs = Maps.newHashMap(myEnvs);

    clone.myExternalParameters = new HashMap<>();
    for (final NodeJSRunConfigurationParametersProvider parameterProvider : Extensions.getExtensions(
      NodeJSRunConfigurationParametersProvider.EP_NAME)) {
      Object value = myExternalParameters.get(parameterProvider.getClass());
      value = parameterProvider.cloneValue(value);
      clone.myExternalParameters.put(parameterProvider.getClass(), value);
    }

    return clone;
  }

  public boolean isCoffeeScript() {
    for (final NodeJSRunConfigurationParametersProvider parameterProvider : Extensions.getExtensions(
      NodeJSRunConfigurationParametersProvider.EP_NAME)) {
      final Object value = myExternalParameters.get(parameterProvider.getClass());
      if (parameterProvider.isEnabled(value)) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new NodeJSRunConfigurationSettings(getProject());
  }

  public String getHost() {
    return "127.0.0.1";
  }

  public int computeDebugPort() throws ExecutionException {
    try {
      return NetUtils.findAvailableSocketPort();
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot find available port", e);
    }
  }

  @NotNull
  public NodeJSFileFinder createFileFinder() {
    return new NodeJSFileFinder(getProject());
  }

  public RunProfileState getState(@NotNull Executor executor, @NotNull final ExecutionEnvironment executionEnvironment) throws ExecutionException {
    return createState(executionEnvironment, -1);
  }

  private void setPathToNode(@NotNull final String pathToNode) {
    this.pathToNode = pathToNode;
  }

  public void setPathToJSFile(@NotNull final String pathToJSFile) {
    this.pathToJSFile = pathToJSFile;
  }

  @Nullable
  public RunProfileState createState(@NotNull ExecutionEnvironment executionEnvironment, int debugPort) {
    return new NodeCommandLineState(executionEnvironment, debugPort, this);
  }

  public void checkConfiguration() throws RuntimeConfigurationException {
    boolean shouldCheckNodePath = true;

    for (final NodeJSRunConfigurationParametersProvider parameterProvider : Extensions.getExtensions(
      NodeJSRunConfigurationParametersProvider.EP_NAME)) {
      final Object parameterValue = myExternalParameters.get(parameterProvider.getClass());
      parameterProvider.checkConfiguration(parameterValue);
      if (parameterProvider.changeExecutableCommand(parameterValue)) {
        shouldCheckNodePath = false;
      }
    }

    if (shouldCheckNodePath) {
      if (pathToNode != pathToNodeLastChecked /* NOTE: can check by reference in this case */) {
        pathToNodeProblem = checkNodePath(pathToNode);
        pathToNodeLastChecked = pathToNode;
      }
      if (pathToNodeProblem != null) {
        throw new RuntimeConfigurationError(pathToNodeProblem);
      }
    }

    final File workingDir = new File(this.workingDir);
    if (workingDir.isAbsolute() && workingDir.isDirectory()) {
      boolean ok = false;
      File jsFile = new File(pathToJSFile);
      if (jsFile.isAbsolute() && jsFile.isFile()) {
        ok = true;
      }
      else {
        jsFile = new File(workingDir, pathToJSFile);
        if (jsFile.isFile()) {
          ok = true;
        }
      }
      if (!ok) {
        throw new RuntimeConfigurationError("Please specify path to App JS File correctly.");
      }
    }
    else {
      throw new RuntimeConfigurationError("Please specify working directory correctly.");
    }

    if (myStartBrowserSettings.isSelected() && StringUtil.isEmptyOrSpaces(myStartBrowserSettings.getUrl())) {
      throw new RuntimeConfigurationError("Startup page is empty");
    }
  }

  @NotNull
  public String suggestedName() {
    return generateName(pathToJSFile);
  }

  @NotNull
  static String generateName(String pathToJSFile) {
    if (pathToJSFile != null) {
      pathToJSFile = pathToJSFile.trim();
      final int slashInd = Math.max(pathToJSFile.lastIndexOf('/'), pathToJSFile.lastIndexOf('\\'));
      final String name = pathToJSFile.substring(slashInd + 1);
      if (name.contains(".") && name.length() > 1) {
        return name;
      }
    }
    return "Unnamed";
  }

  @Nullable
  private static String checkNodePath(String pathToNode) {
    if (StringUtil.isEmpty(pathToNode)) {
      return "Path to Node executable is empty";
    }
    final File file = new File(pathToNode);
    if (!file.exists() || !file.isFile()) {
      return "Path to Node is not correct";
    }
    return null;
  }

  public void readExternal(final Element element) throws InvalidDataException {
    super.readExternal(element);

    final String pathToNode = NodeParametersSerializationUtil.readNodePathFromAttribute(element, PATH_TO_NODE);
    setPathToNode(pathToNode);

    final String savedPathToJsFile = getAttrValue(element, PATH_TO_JS_FILE);
    if (savedPathToJsFile != null) {
      pathToJSFile = FileUtil.toSystemDependentName(savedPathToJsFile);
    }

    final String savedApplicationParameters = getAttrValue(element, APPLICATION_PARAMETERS);
    if (savedApplicationParameters != null) {
      applicationParameters = savedApplicationParameters;
    }

    final String savedNodeParameters = getAttrValue(element, NODE_PARAMETERS);
    if (savedNodeParameters != null) {
      nodeParameters = savedNodeParameters;
    }

    final String savedApplicationWorkingDir = getAttrValue(element, APPLICATION_WORKING_DIR);
    if (savedApplicationWorkingDir != null) {
      workingDir = FileUtil.toSystemDependentName(savedApplicationWorkingDir);
    }

    EnvironmentVariablesComponent.readExternal(element, myEnvs);

    final String savedPassParentEnvs = getAttrValue(element, PASS_PARENT_ENVS);
    if (savedPassParentEnvs != null) {
      myPassParentEnvs = Boolean.parseBoolean(savedPassParentEnvs);
    }

    for (NodeJSRunConfigurationParametersProvider parameterProvider : Extensions.getExtensions(
      NodeJSRunConfigurationParametersProvider.EP_NAME)) {
      Object parameterValue = parameterProvider.readExternal(element);
      myExternalParameters.put(parameterProvider.getClass(), parameterValue);
    }

    myStartBrowserSettings = StartBrowserSettings.readExternal(element);
  }

  @Nullable
  private static String getAttrValue(Element element, String attrKey) {
    final Attribute attribute = element.getAttribute(attrKey);
    return attribute != null ? attribute.getValue() : null;
  }

  public void writeExternal(final Element element) throws WriteExternalException {
    super.writeExternal(element);

    if (!pathToNode.equals(DEFAULT_PATH_TO_NODE)) {
      NodeParametersSerializationUtil.writeNodePathToAttribute(element, PATH_TO_NODE, pathToNode);
    }

    if (!pathToJSFile.equals(DEFAULT_PATH_TO_JS_FILE)) {
      element.setAttribute(PATH_TO_JS_FILE, FileUtil.toSystemIndependentName(pathToJSFile));
    }

    if (!applicationParameters.equals(DEFAULT_PARAMETERS)) {
      element.setAttribute(APPLICATION_PARAMETERS, applicationParameters);
    }


    if (!nodeParameters.equals(DEFAULT_NODE_PARAMETERS)) {
      element.setAttribute(NODE_PARAMETERS, nodeParameters);
    }

    element.setAttribute(APPLICATION_WORKING_DIR, FileUtil.toSystemIndependentName(workingDir));

    if (!myEnvs.equals(Collections.emptyMap())) {
      EnvironmentVariablesComponent.writeExternal(element, myEnvs);
    }

    if (myPassParentEnvs != DEFAULT_PASS_PARENT_ENVS) {
      element.setAttribute(PASS_PARENT_ENVS, Boolean.toString(myPassParentEnvs));
    }

    for (NodeJSRunConfigurationParametersProvider parameterProvider : Extensions.getExtensions(
      NodeJSRunConfigurationParametersProvider.EP_NAME)) {
      Object parameterValue = myExternalParameters.get(parameterProvider.getClass());
      if (parameterValue != null) {
        parameterProvider.writeExternal(element, parameterValue);
      }
    }

    myStartBrowserSettings.writeExternal(element);
  }

  public Object getExternalParameters(final Class clazz) {
    return myExternalParameters.get(clazz);
  }

  @Nullable
  public RefactoringElementListener getRefactoringElementListener(PsiElement element) {
    return NodeRunConfigurationRefactoringHandler.getRefactoringElementListener(this, element);
  }

  protected NodeJSRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
    myDefault = true;
    workingDir = DEFAULT_PATH_TO_NODE;
  }

  @NotNull
  public String getPathToNode() {
    return pathToNode;
  }

  @NotNull
  public Map<Class, Object> getExternalParameters() {
    return myExternalParameters;
  }

  @NotNull
  public String getNodeParameters() {
    return nodeParameters;
  }

  @NotNull
  public String getApplicationParameters() {
    return applicationParameters;
  }

  @NotNull
  public Map<String, String> getEnvs() {
    return myEnvs;
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  @Nullable
  public static NodeJSRunConfiguration getDefaultRunConfiguration(@NotNull Project project) {
    final ConfigurationFactory configurationFactory = NodeJSRunConfigurationType.getInstance().getDefaultConfigurationFactory();
    final RunManager runManager = RunManager.getInstance(project);
    final RunnerAndConfigurationSettings settings = runManager.getConfigurationTemplate(configurationFactory);
    return ObjectUtils.tryCast(settings.getConfiguration(), NodeJSRunConfiguration.class);
  }


  private static class NodeJSRunConfigurationSettings extends SettingsEditor<NodeJSRunConfiguration> {
    private JPanel panel;
    private TextFieldWithBrowseButton pathToJSFile;
    private TextFieldWithBrowseButton workingDir;
    private TextFieldWithBrowseButton pathToNode;
    private RawCommandLineEditor applicationParametersTextField;
    private RawCommandLineEditor nodeParameters;
    private EnvironmentVariablesComponent myEnvVariablesComponent;
    private JPanel parametersPanel;
    private final Project myProject;
    private String myOldNodePath;
    private Map<Class, JComponent> externalParameterEditors;

    private JComponent myRootComponent;
    private final StartBrowserPanel myStartBrowserPanel;

    NodeJSRunConfigurationSettings(final Project project) {
      myProject = project;
      $$$setupUI$$$();

      myStartBrowserPanel = new StartBrowserPanel();
    }

    private synchronized Map<Class, JComponent> getExternalParameterEditors() {
      if (externalParameterEditors == null) {
        externalParameterEditors = new HashMap<>();
      }
      return externalParameterEditors;
    }

    @Override
    protected void resetEditorFrom(final NodeJSRunConfiguration nodeJSRunConfiguration) {
      String nodePath = nodeJSRunConfiguration.pathToNode;
      if (nodeJSRunConfiguration.myDefault) {
        myOldNodePath = nodePath.isEmpty() ? getSpecifiedNodePath() : null;
        if (nodePath.isEmpty()) {
          nodePath = getSpecifiedNodePath();
        }
      }

      pathToNode.getTextField().setText(nodePath);
      workingDir.getTextField().setText(nodeJSRunConfiguration.workingDir);
      pathToJSFile.getTextField().setText(nodeJSRunConfiguration.pathToJSFile);
      applicationParametersTextField.setText(nodeJSRunConfiguration.applicationParameters);
      nodeParameters.setText(nodeJSRunConfiguration.nodeParameters);
      myEnvVariablesComponent.setEnvs(nodeJSRunConfiguration.myEnvs);
      myEnvVariablesComponent.setPassParentEnvs(nodeJSRunConfiguration.myPassParentEnvs);

      for (NodeJSRunConfigurationParametersProvider parameterProvider : Extensions.getExtensions(
        NodeJSRunConfigurationParametersProvider.EP_NAME)) {
        final JComponent parameterEditor = getExternalParameterEditors().get(parameterProvider.getClass());
        final Object parameterValue = nodeJSRunConfiguration.myExternalParameters.get(parameterProvider.getClass());
        parameterProvider.reset(parameterEditor, parameterValue);
      }

      resetStartBrowserPanel(nodeJSRunConfiguration.myStartBrowserSettings);
    }

    private void resetStartBrowserPanel(@NotNull StartBrowserSettings settings) {
      myStartBrowserPanel.setSelected(settings.isSelected());
      myStartBrowserPanel.getBrowserSelector().setSelectedBrowser(settings.getBrowser());
      myStartBrowserPanel.getStartJavaScriptDebuggerCheckBox().setSelected(settings.isStartJavaScriptDebugger());
      myStartBrowserPanel.setUrl(settings.getUrl());
    }

    @Override
    protected void applyEditorTo(final NodeJSRunConfiguration nodeJSRunConfiguration) throws ConfigurationException {
      String nodePath = StringUtil.notNullize(pathToNode.getTextField().getText());
      if (nodeJSRunConfiguration.myDefault && nodePath.equals(myOldNodePath)) {
        boolean specifiedNodePathExists = !getSpecifiedNodePath().isEmpty();
        if (specifiedNodePathExists) {
          nodePath = DEFAULT_PATH_TO_NODE;
        }
      }
      nodeJSRunConfiguration.setPathToNode(nodePath);
      nodeJSRunConfiguration.pathToJSFile = StringUtil.notNullize(pathToJSFile.getTextField().getText());
      nodeJSRunConfiguration.workingDir = StringUtil.notNullize(workingDir.getTextField().getText());
      nodeJSRunConfiguration.applicationParameters = applicationParametersTextField.getText();
      nodeJSRunConfiguration.nodeParameters = nodeParameters.getText();
      nodeJSRunConfiguration.myEnvs.clear();
      nodeJSRunConfiguration.myEnvs.putAll(myEnvVariablesComponent.getEnvs());
      nodeJSRunConfiguration.myPassParentEnvs = myEnvVariablesComponent.isPassParentEnvs();

      for (NodeJSRunConfigurationParametersProvider parameterProvider : Extensions.getExtensions(
        NodeJSRunConfigurationParametersProvider.EP_NAME)) {
        final JComponent parameterEditor = getExternalParameterEditors().get(parameterProvider.getClass());
        final Object parameterValue = parameterProvider.getValue(parameterEditor);
        nodeJSRunConfiguration.myExternalParameters.put(parameterProvider.getClass(), parameterValue);
      }

      nodeJSRunConfiguration.myStartBrowserSettings = getStartBrowserSettings();

      final NodeModuleManager moduleManager = NodeModuleManager.getInstance(myProject);
      moduleManager.dropNodePathCache();
    }

    @NotNull
    private StartBrowserSettings getStartBrowserSettings() {
      StartBrowserSettings.Builder builder = new StartBrowserSettings.Builder();

      builder.setSelected(myStartBrowserPanel.isSelected());
      builder.setBrowser(myStartBrowserPanel.getBrowserSelector().getSelectedBrowser());
      builder.setStartJavaScriptDebugger(myStartBrowserPanel.getStartJavaScriptDebuggerCheckBox().isSelected());
      builder.setUrl(myStartBrowserPanel.getUrl());

      return builder.build();
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
      if (myRootComponent == null) {
        final JBTabbedPane tabbedPane = new JBTabbedPane();
        tabbedPane.addTab("Configuration", panel);
        tabbedPane.addTab("Browser / Live Edit", myStartBrowserPanel.getComponent());

        tabbedPane.setSelectedIndex(0);
        myRootComponent = tabbedPane;
      }
      return myRootComponent;
    }

    private void createUIComponents() {
      pathToNode = createPathToNode(myProject, this);
      workingDir = createWorkingDirectory(myProject, this);
      pathToJSFile = createPathToJsFile(myProject, workingDir.getTextField());
      parametersPanel = createParametersPanel();
    }

    @NotNull
    private JPanel createParametersPanel() {
      final JPanel parametersPanel = new JPanel(new GridLayout(0, 1));

      for (NodeJSRunConfigurationParametersProvider parameterProvider : NodeJSRunConfigurationParametersProvider.EP_NAME.getExtensions()) {
        final JComponent parameterEditor = parameterProvider.getParameterEditorComponent(myProject);
        getExternalParameterEditors().put(parameterProvider.getClass(), parameterEditor);
        parametersPanel.add(parameterEditor);
      }

      return parametersPanel;
    }

    @NotNull
    private static TextFieldWithBrowseButton createPathToNode(@NotNull Project project, @NotNull Disposable parent) {
      final TextFieldWithBrowseButton pathToNode = new TextFieldWithBrowseButton();
      final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
      //noinspection DialogTitleCapitalization
      pathToNode.addBrowseFolderListener(null, null, project, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
      FileChooserFactory.getInstance().installFileCompletion(pathToNode.getTextField(), descriptor, false, parent);
      return pathToNode;
    }

    @NotNull
    private static TextFieldWithBrowseButton createWorkingDirectory(@NotNull Project project, @NotNull Disposable parent) {
      final TextFieldWithBrowseButton workingDir = new TextFieldWithBrowseButton();
      final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
      //noinspection DialogTitleCapitalization
      workingDir.addBrowseFolderListener(null, null, project, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
      FileChooserFactory.getInstance().installFileCompletion(workingDir.getTextField(), descriptor, false, parent);
      return workingDir;
    }

    @NotNull
    private static TextFieldWithBrowseButton createPathToJsFile(@NotNull Project project, @NotNull JTextField workingDir) {
      final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor();
      final TextFieldWithBrowseButton pathToJSFile =
        RelativePathUIUtil.createRelativePathTextFieldAndTrackBaseDirChanges(project, descriptor, workingDir.getDocument());
      //noinspection DialogTitleCapitalization
      pathToJSFile.addBrowseFolderListener(null, null, project, descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);
      return pathToJSFile;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
      createUIComponents();
      panel = new JPanel();
      panel.setLayout(new GridLayoutManager(8, 3, new Insets(0, 0, 0, 0), -1, -1));
      final JLabel label1 = new JLabel();
      label1.setText("Node interpreter:");
      label1.setDisplayedMnemonic('O');
      label1.setDisplayedMnemonicIndex(1);
      panel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                            GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JLabel label2 = new JLabel();
      label2.setText("JavaScript file:");
      label2.setDisplayedMnemonic('F');
      label2.setDisplayedMnemonicIndex(11);
      panel.add(label2, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                            GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JLabel label3 = new JLabel();
      label3.setText("Application parameters:");
      label3.setDisplayedMnemonic('A');
      label3.setDisplayedMnemonicIndex(0);
      panel.add(label3, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                            GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      final JLabel label4 = new JLabel();
      label4.setText("Node parameters:");
      label4.setDisplayedMnemonic('P');
      label4.setDisplayedMnemonicIndex(5);
      panel.add(label4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                            GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      myEnvVariablesComponent = new EnvironmentVariablesComponent();
      myEnvVariablesComponent.setLabelLocation(BorderLayout.WEST);
      panel.add(myEnvVariablesComponent, new GridConstraints(5, 0, 1, 3, GridConstraints.ANCHOR_CENTER,
                                                             GridConstraints.FILL_HORIZONTAL,
                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                             GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                             null, null, null));
      final Spacer spacer1 = new Spacer();
      panel.add(spacer1, new GridConstraints(7, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL,
                                             GridConstraints.SIZEPOLICY_CAN_SHRINK,
                                             GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
      panel.add(parametersPanel, new GridConstraints(6, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null,
                                                     null, null));
      panel.add(pathToJSFile, new GridConstraints(3, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                  GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null,
                                                  null, null));
      final JLabel label5 = new JLabel();
      label5.setText("Working directory:");
      label5.setDisplayedMnemonic('D');
      label5.setDisplayedMnemonicIndex(8);
      panel.add(label5, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                            GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      panel.add(workingDir, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null,
                                                null, null));
      nodeParameters = new RawCommandLineEditor();
      nodeParameters.setDialogCaption("Node Parameters");
      panel.add(nodeParameters, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                    GridConstraints.SIZEPOLICY_WANT_GROW,
                                                    GridConstraints.SIZEPOLICY_FIXED,
                                                    null, null, null));
      applicationParametersTextField = new RawCommandLineEditor();
      applicationParametersTextField.setDialogCaption("Application Parameters");
      panel.add(applicationParametersTextField, new GridConstraints(4, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                                                                    GridConstraints.FILL_HORIZONTAL,
                                                                    GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW |
                                                                    GridConstraints.SIZEPOLICY_WANT_GROW,
                                                                    GridConstraints.SIZEPOLICY_FIXED,
                                                                    null, null, null));
      panel.add(pathToNode, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
                                                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
      label1.setLabelFor(pathToNode);
      label2.setLabelFor(pathToJSFile);
      myEnvVariablesComponent.setAnchor(label3);
      label5.setLabelFor(workingDir);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
      return panel;
    }
  }
}
