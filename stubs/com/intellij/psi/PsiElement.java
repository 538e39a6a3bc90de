// Stand-in for the host IDE's PsiElement: a node of a parsed file (minimal for now).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement {
  @NotNull
  Project getProject();

  @NotNull
  Language getLanguage();

  @Nullable
  PsiFile getContainingFile();
}
