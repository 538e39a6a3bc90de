// Stand-in for the host IDE's ModuleManager: a project has one module, named after its folder.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;

public class ModuleManager {
  private static final Map<Project, ModuleManager> ourManagers = new WeakHashMap<>();

  private final Module[] myModules;

  private ModuleManager(@NotNull Project project) {
    myModules = new Module[]{new Module(project)};
  }

  @NotNull
  public static synchronized ModuleManager getInstance(@NotNull Project project) {
    return ourManagers.computeIfAbsent(project, ModuleManager::new);
  }

  @NotNull
  public Module[] getModules() {
    return myModules.clone();
  }
}
