// Stand-in for the host IDE's ProjectTemplatesFactory: the extension that gives the wizard its groups of templates.
package com.intellij.platform;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.extensions.ExtensionPointName;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public abstract class ProjectTemplatesFactory {
  public static final ExtensionPointName<ProjectTemplatesFactory> EP_NAME = ExtensionPointName.create("com.intellij.projectTemplatesFactory");

  @NotNull
  public abstract String[] getGroups();

  public abstract Icon getGroupIcon(String group);

  @NotNull
  public abstract ProjectTemplate[] createTemplates(String group, WizardContext context);
}
