/*
 * Supplies the project wizard with a single Node.js template group, shown with the Node.js icon,
 * that offers a plain Node.js boilerplate generator and an Express project generator.
 */
package com.jetbrains.nodejs.boilerplate.nodeBoilerplate;

import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.platform.ProjectTemplate;
import com.intellij.platform.ProjectTemplatesFactory;
import com.jetbrains.nodejs.NodeJSBundle;
import com.jetbrains.nodejs.boilerplate.express.ExpressProjectGenerator;

import icons.NodeJSIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class NodeTemplatesFactory extends ProjectTemplatesFactory {
  @NotNull
  @Override
  public String[] getGroups() {
    return new String[] {NodeJSBundle.message("settings.nodejs.name")};
  }

  @Override
  public Icon getGroupIcon(String group) {
    return NodeJSIcons.Nodejs;
  }

  @NotNull
  @Override
  public ProjectTemplate[] createTemplates(String group, WizardContext context) {
    // The group argument is ignored, so each call creates two fresh template instances whatever
    // group is asked for.
    return new ProjectTemplate[]{new NodeBoilerplateGenerator(), new ExpressProjectGenerator()};
  }
}
