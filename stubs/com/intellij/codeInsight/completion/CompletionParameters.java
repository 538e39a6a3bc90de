// Stand-in for the host IDE's CompletionParameters: where completion runs, in a copy of the file.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public class CompletionParameters {
  private final PsiElement myPosition;

  CompletionParameters(@NotNull PsiElement position) {
    myPosition = position;
  }

  /** The element at the caret in the file's copy that holds the dummy identifier there. */
  @NotNull
  public PsiElement getPosition() {
    return myPosition;
  }
}
