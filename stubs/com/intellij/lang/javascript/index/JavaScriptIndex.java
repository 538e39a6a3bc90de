// Stand-in for the host IDE's JavaScriptIndex: the symbols of a project's JavaScript files, read from their PSI when asked.
package com.intellij.lang.javascript.index;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class JavaScriptIndex {
  @NotNull
  public static JavaScriptIndex getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, JavaScriptIndex.class);
  }

  @NotNull
  public JSIndexEntry getEntryForFile(@NotNull PsiFile file) {
    return new JSIndexEntry(file);
  }
}
