/*
 * Provides the Node.js settings page, whose UI is a NodeSettingsView created lazily with the
 * project, optional requesting file and one-click flag. isModified compares the view's settings
 * with the stored ones by equals, apply stores the view's settings, and reset loads the stored
 * settings into the view.
 */
package com.jetbrains.nodejs.settings;

import com.intellij.javascript.nodejs.NodeSettings;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SearchableConfigurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.nodejs.NodeJSBundle;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeSettingsConfigurable implements SearchableConfigurable {
  /**
   * Used both as the page id and, through getId, as the help topic.
   */
  public static final String ID = "settings.nodejs";

  private final Project myProject;
  private final VirtualFile myRequestor;
  private final boolean myOneClickConfiguration;

  private NodeSettingsView mySettingsView;

  /**
   * Opens the page with no requesting file and one-click configuration off.
   */
  public NodeSettingsConfigurable(@NotNull Project project) {
    this(project, null, false);
  }

  public NodeSettingsConfigurable(@NotNull Project project, @Nullable VirtualFile requestor, boolean oneClickConfiguration) {
    myProject = project;
    myRequestor = requestor;
    myOneClickConfiguration = oneClickConfiguration;
  }

  @NotNull
  public String getId() {
    return ID;
  }

  public Runnable enableSearch(String option) {
    // Returning null means no extra action is run for a search hit on this page.
    return null;
  }

  @Nls
  public String getDisplayName() {
    return NodeJSBundle.message("settings.nodejs.name");
  }

  public String getHelpTopic() {
    return getId();
  }

  @NotNull
  private NodeSettingsView getSettingsView() {
    // One view per configurable, so isModified, apply or reset called before createComponent still
    // work on the same instance.
    if (mySettingsView == null) {
      mySettingsView = new NodeSettingsView(myProject, myRequestor, myOneClickConfiguration);
    }
    return mySettingsView;
  }

  public JComponent createComponent() {
    return getSettingsView().getComponent();
  }

  public boolean isModified() {
    NodeSettings modifiedSettings = getSettingsView().getSettings();
    NodeSettings originalSettings = NodeSettingsUtil.getSettings();
    // Stored settings are on the left, so a null from the view counts as modified rather than
    // throwing.
    return !originalSettings.equals(modifiedSettings);
  }

  public void apply() throws ConfigurationException {
    final NodeSettings settings = getSettingsView().getSettings();
    NodeSettingsUtil.storeSettings(settings);
  }

  public void reset() {
    final NodeSettings settings = NodeSettingsUtil.getSettings();
    getSettingsView().setSettings(settings);
  }

  /**
   * The view is not cleared here, so reopening the page reuses the same view instance.
   */
  public void disposeUIResources() {
  }

}
