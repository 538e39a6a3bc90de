// Stand-in for the host IDE's JSLiteralExpressionImpl: a literal over Rhino's literal nodes.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSLiteralExpression;

import org.jetbrains.annotations.NotNull;
import org.mozilla.javascript.ast.AstNode;

public class JSLiteralExpressionImpl extends JSElementImpl implements JSLiteralExpression {
  public JSLiteralExpressionImpl(@NotNull AstNode node) {
    super(node);
  }
}
