// Stand-in for the host IDE's ConfigurationContext: the place in code (a PSI element) a configuration is made from.
package com.intellij.execution.actions;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConfigurationContext {
  private static final ExtensionPointName<RunConfigurationProducer> PRODUCER_EP = ExtensionPointName.create("com.intellij.runConfigurationProducer");
  private final PsiElement myLocation;

  public ConfigurationContext(@NotNull PsiElement location) {
    myLocation = location;
  }

  @NotNull
  public PsiElement getPsiLocation() {
    return myLocation;
  }

  @NotNull
  public Project getProject() {
    return myLocation.getProject();
  }

  /** The host's part of "Run" on a place in code: the first registered producer that makes a configuration from it. */
  @Nullable
  public RunnerAndConfigurationSettings getConfiguration() {
    for (RunConfigurationProducer<?> producer : PRODUCER_EP.getExtensions()) {
      RunnerAndConfigurationSettings settings = producer.createConfigurationFromContext(this);
      if (settings != null) {
        return settings;
      }
    }
    return null;
  }
}
