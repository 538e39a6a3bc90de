// Stand-in for the host IDE's JSLibraryMappings: the project's JavaScript library associations (a project service).
package com.intellij.lang.javascript.library;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSLibraryMappings extends ScriptingLibraryMappings {
  private final Project myProject;

  public JSLibraryMappings(@NotNull Project project) {
    myProject = project;
  }

  @NotNull
  public static JSLibraryMappings getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, JSLibraryMappings.class);
  }

  @Nullable
  @Override
  protected ScriptingLibraryModel findLibrary(@NotNull String libName) {
    return JSLibraryManager.getInstance(myProject).getLibraryByName(libName);
  }
}
