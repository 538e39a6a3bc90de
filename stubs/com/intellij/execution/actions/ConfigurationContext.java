// Stand-in for the host IDE's ConfigurationContext: the place in code (a PSI element) a configuration is made from.
package com.intellij.execution.actions;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class ConfigurationContext {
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
}
