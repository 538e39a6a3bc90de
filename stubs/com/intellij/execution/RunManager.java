// Stand-in for the host IDE's RunManager: per project, keeps one template per factory and makes configurations from it.
package com.intellij.execution;

import com.google.common.collect.MapMaker;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class RunManager {
  private static final Map<Project, RunManager> ourManagers = new MapMaker().weakKeys().makeMap();

  private final Project myProject;
  private final Map<ConfigurationFactory, RunnerAndConfigurationSettings> myTemplates = new HashMap<>();

  private RunManager(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static RunManager getInstance(@NotNull Project project) {
    return ourManagers.computeIfAbsent(project, RunManager::new);
  }

  @NotNull
  public synchronized RunnerAndConfigurationSettings getConfigurationTemplate(@NotNull ConfigurationFactory factory) {
    RunnerAndConfigurationSettings template = myTemplates.get(factory);
    if (template == null) {
      template = new RunnerAndConfigurationSettings(factory.createTemplateConfiguration(myProject));
      myTemplates.put(factory, template);
    }
    return template;
  }

  @NotNull
  public RunnerAndConfigurationSettings createRunConfiguration(@NotNull String name, @NotNull ConfigurationFactory factory) {
    RunConfiguration template = getConfigurationTemplate(factory).getConfiguration();
    return new RunnerAndConfigurationSettings(factory.createConfiguration(name, template));
  }
}
