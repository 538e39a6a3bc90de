// Stand-in for the host IDE's ConfigurationFactory: makes a type's template and configurations cloned from it.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public abstract class ConfigurationFactory {
  private final ConfigurationType myType;

  protected ConfigurationFactory(@NotNull ConfigurationType type) {
    myType = type;
  }

  @NotNull
  public ConfigurationType getType() {
    return myType;
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  @NotNull
  public RunConfiguration createConfiguration(String name, @NotNull RunConfiguration template) {
    RunConfiguration configuration = template.clone();
    configuration.setName(name);
    return configuration;
  }
}
