// Stand-in for the host IDE's RefactoringListenerProvider: a configuration that follows renames and moves of its files.
package com.intellij.execution.configurations;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;

import org.jetbrains.annotations.Nullable;

public interface RefactoringListenerProvider {
  @Nullable
  RefactoringElementListener getRefactoringElementListener(PsiElement element);
}
