// Stand-in for the host IDE's SingleConfigurableEditor: a dialog around one settings page; OK applies it.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SingleConfigurableEditor extends DialogWrapper {
  private final Project myProject;
  private final Configurable myConfigurable;

  /**
   * The dimensionKey and showApplyButton arguments are ignored here, whereas the platform dialog
   * stores its size under the key and can show an Apply button.
   */
  public SingleConfigurableEditor(@Nullable Project project, @NotNull Configurable configurable, @Nullable String dimensionKey,
                                  boolean showApplyButton) {
    super(project);
    myProject = project;
    myConfigurable = configurable;
    setTitle(configurable.getDisplayName());
    init();
    configurable.reset();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new BorderLayout());
    JComponent component = myConfigurable.createComponent();
    if (component != null) {
      panel.add(component, BorderLayout.CENTER);
    }
    return panel;
  }

  @Override
  protected void doOKAction() {
    try {
      if (myConfigurable.isModified()) {
        myConfigurable.apply();
      }
    }
    catch (ConfigurationException e) {
      Messages.showErrorDialog(myProject, e.getMessage(), e.getTitle());
      return;
    }
    super.doOKAction();
  }

  @Override
  protected void dispose() {
    myConfigurable.disposeUIResources();
    super.dispose();
  }
}
