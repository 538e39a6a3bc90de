/*
 * Registers the remote Node.js debug configuration type with one factory whose template
 * configuration is a NodeJSRemoteDebugConfiguration bound to that factory. getInstance finds the
 * registered type, and getDefaultConfigurationFactory hands out its factory so that code such as
 * NodeSlaveTracker can create these configurations.
 */
package com.jetbrains.nodejs.debug;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeBase;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import icons.NodeJSIcons;

import org.jetbrains.annotations.NotNull;

public class NodeJSRemoteDebugConfigurationType extends ConfigurationTypeBase {
  public static final String NAME = "Node.js Remote Debug";
  private final ConfigurationFactory myDefaultConfigurationFactory;

  public NodeJSRemoteDebugConfigurationType() {
    // Type id "NodeJSRemoteDebug", with NAME used as both display name and description.
    super("NodeJSRemoteDebug", NAME, NAME, NodeJSIcons.Nodejs_remote_debug);
    myDefaultConfigurationFactory = new ConfigurationFactory(this) {
      @Override
      public RunConfiguration createTemplateConfiguration(final Project project) {
        return new NodeJSRemoteDebugConfiguration(project, this);
      }
    };

    addFactory(myDefaultConfigurationFactory);
  }

  public static NodeJSRemoteDebugConfigurationType getInstance() {
    // Returns the instance registered with the platform; NodeSlaveTracker checks the result for
    // null before using it.
    return ConfigurationTypeUtil.findConfigurationType(NodeJSRemoteDebugConfigurationType.class);
  }

  @NotNull
  public ConfigurationFactory getDefaultConfigurationFactory() {
    return myDefaultConfigurationFactory;
  }
}
