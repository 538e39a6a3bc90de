// Stand-in for the host IDE's UndoRefactoringElementAdapter: a move and a rename both come to refactored().
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class UndoRefactoringElementAdapter implements RefactoringElementListener {
  @Override
  public void elementMoved(@NotNull PsiElement newElement) {
    refactored(newElement, null);
  }

  @Override
  public void elementRenamed(@NotNull PsiElement newElement) {
    refactored(newElement, null);
  }

  protected abstract void refactored(@NotNull PsiElement element, @Nullable String oldQualifiedName);
}
