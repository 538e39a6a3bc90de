// Stand-in for the host IDE's ConfigurationTypeUtil: finds the configuration type registered in plugin.xml.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;

public class ConfigurationTypeUtil {
  public static final ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = ExtensionPointName.create("com.intellij.configurationType");

  @NotNull
  public static <T extends ConfigurationType> T findConfigurationType(@NotNull Class<T> configurationTypeClass) {
    for (ConfigurationType type : CONFIGURATION_TYPE_EP.getExtensions()) {
      if (configurationTypeClass.isInstance(type)) {
        return configurationTypeClass.cast(type);
      }
    }
    throw new AssertionError("Configuration type not registered: " + configurationTypeClass.getName());
  }
}
