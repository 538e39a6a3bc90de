// Stand-in for the host IDE's RunConfigurationProducer: makes a configuration of its type from a context, or recognizes one.
package com.intellij.execution.actions;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunConfigurationProducer<T extends RunConfiguration> {
  private final ConfigurationFactory myConfigurationFactory;

  protected RunConfigurationProducer(@NotNull ConfigurationType configurationType) {
    myConfigurationFactory = configurationType.getConfigurationFactories()[0];
  }

  protected abstract boolean setupConfigurationFromContext(T configuration, ConfigurationContext context, Ref<PsiElement> sourceElement);

  public abstract boolean isConfigurationFromContext(T configuration, ConfigurationContext context);

  /** The host's part: clones the type's template and lets the producer set it up; null when the context does not fit. */
  @SuppressWarnings("unchecked")
  @Nullable
  public RunnerAndConfigurationSettings createConfigurationFromContext(@NotNull ConfigurationContext context) {
    RunnerAndConfigurationSettings settings = RunManager.getInstance(context.getProject()).createRunConfiguration("", myConfigurationFactory);
    Ref<PsiElement> sourceElement = Ref.create(context.getPsiLocation());
    return setupConfigurationFromContext((T)settings.getConfiguration(), context, sourceElement) ? settings : null;
  }
}
