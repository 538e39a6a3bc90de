/*
 * Registers the Node.js run configuration type with one factory, whose template configurations are
 * NodeJSRunConfiguration instances named Node.js. getInstance finds the instance the platform
 * registered instead of constructing a new one. Callers therefore reach the factory held by that
 * registered instance.
 */
package com.jetbrains.nodejs.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import icons.NodeJSIcons;

import org.jetbrains.annotations.NotNull;

public class NodeJSRunConfigurationType extends ConfigurationTypeBase {
  public static final String NAME = "Node.js";
  private final ConfigurationFactory myDefaultConfigurationFactory;

  public NodeJSRunConfigurationType() {
    super("NodeJSConfigurationType", NAME, "Node.js configuration", NodeJSIcons.Nodejs);
    // The factory is kept in a field and also registered, so getDefaultConfigurationFactory
    // returns the same object the type registered.
    myDefaultConfigurationFactory = new ConfigurationFactory(this) {
      @Override
      public RunConfiguration createTemplateConfiguration(Project project) {
        return new NodeJSRunConfiguration(project, this, NAME);
      }
    };

    addFactory(myDefaultConfigurationFactory);
  }

  @NotNull
  public static NodeJSRunConfigurationType getInstance() {
    return ConfigurationTypeUtil.findConfigurationType(NodeJSRunConfigurationType.class);
  }

  @NotNull
  public ConfigurationFactory getDefaultConfigurationFactory() {
    return myDefaultConfigurationFactory;
  }
}
