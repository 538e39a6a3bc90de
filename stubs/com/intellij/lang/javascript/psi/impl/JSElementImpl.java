// Stand-in for the host IDE's JSElementImpl: a JavaScript PSI element over a node of Rhino's syntax tree.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.PsiElementBase;

import org.jetbrains.annotations.NotNull;
import org.mozilla.javascript.ast.AstNode;

public class JSElementImpl extends PsiElementBase {
  private final AstNode myNode;

  public JSElementImpl(@NotNull AstNode node) {
    super(new TextRange(node.getAbsolutePosition(), node.getAbsolutePosition() + node.getLength()));
    myNode = node;
  }

  @NotNull
  public AstNode getNode() {
    return myNode;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + myNode.shortName() + getTextRange();
  }
}
