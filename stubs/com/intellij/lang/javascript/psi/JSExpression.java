// Stand-in for the host IDE's JSExpression: a JavaScript expression element.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;

public interface JSExpression extends PsiElement {
}
