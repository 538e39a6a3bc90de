// Stand-in for the host IDE's PsiElementVisitor: visits PSI elements (see PsiElement.accept).
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiElementVisitor {
  public void visitElement(@NotNull PsiElement element) {
  }
}
