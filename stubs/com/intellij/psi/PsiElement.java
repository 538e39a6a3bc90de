// Stand-in for the host IDE's PsiElement: a node of a parsed file, with its text range, parent, children and siblings.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  @NotNull
  Project getProject();

  @NotNull
  Language getLanguage();

  @Nullable
  PsiFile getContainingFile();

  @Nullable
  PsiElement getParent();

  @NotNull
  PsiElement[] getChildren();

  @Nullable
  PsiElement getPrevSibling();

  @Nullable
  PsiElement getNextSibling();

  @NotNull
  TextRange getTextRange();

  @NotNull
  String getText();

  default int getTextLength() {
    TextRange range = getTextRange();
    return range.getEndOffset() - range.getStartOffset();
  }

  @NotNull
  default PsiManager getManager() {
    return PsiManager.getInstance(getProject());
  }

  /** The references the host's own and the registered reference contributors give this element. */
  @NotNull
  default PsiReference[] getReferences() {
    return ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }

  default void accept(@NotNull PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }
}
