// Stand-in for the host IDE's JSNamedElement: a JavaScript element with a name.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSNamedElement extends PsiElement {
  String getName();
}
