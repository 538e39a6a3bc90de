// Stand-in for the host IDE's RunnerAndConfigurationSettings: a run configuration as the run manager holds it.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;

import org.jetbrains.annotations.NotNull;

public class RunnerAndConfigurationSettings {
  private final RunConfiguration myConfiguration;

  public RunnerAndConfigurationSettings(@NotNull RunConfiguration configuration) {
    myConfiguration = configuration;
  }

  @NotNull
  public RunConfiguration getConfiguration() {
    return myConfiguration;
  }
}
