// Stand-in for the host IDE's ElementManipulator: changes the text of an element.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public interface ElementManipulator<T extends PsiElement> {
  T handleContentChange(@NotNull T element, @NotNull TextRange range, String newContent) throws IncorrectOperationException;
}
