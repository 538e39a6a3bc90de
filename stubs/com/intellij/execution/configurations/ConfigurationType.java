// Stand-in for the host IDE's ConfigurationType: a kind of run configuration (registered as com.intellij.configurationType).
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;

public interface ConfigurationType {
  @NotNull
  String getId();

  String getDisplayName();

  ConfigurationFactory[] getConfigurationFactories();
}
