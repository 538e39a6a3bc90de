// Stand-in for the host IDE's JSRecursiveElementVisitor: visits a JavaScript tree depth first, calls as calls.
package com.intellij.lang.javascript.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class JSRecursiveElementVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      child.accept(this);
    }
  }

  public void visitJSCallExpression(JSCallExpression node) {
    visitElement(node);
  }
}
