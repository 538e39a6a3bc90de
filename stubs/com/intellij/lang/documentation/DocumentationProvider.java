// Stand-in for the host IDE's DocumentationProvider: documentation for an element or for a completion item.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.Nullable;

public interface DocumentationProvider {
  /** HTML documentation of the element; the original element is the one at the caret. */
  @Nullable
  String generateDoc(PsiElement element, @Nullable PsiElement originalElement);

  /** The element whose documentation explains a completion item's object. */
  @Nullable
  PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element);
}
