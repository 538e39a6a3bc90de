// Stand-in for the host IDE's LocatableConfigurationBase: a configuration made from a place in code, with a suggested name.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LocatableConfigurationBase extends RunConfigurationBase {
  protected LocatableConfigurationBase(@NotNull Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  @Nullable
  public String suggestedName() {
    return null;
  }
}
