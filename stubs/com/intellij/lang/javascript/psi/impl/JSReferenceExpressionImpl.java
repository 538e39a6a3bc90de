// Stand-in for the host IDE's JSReferenceExpressionImpl: a name, or `qualifier.name` over Rhino's PropertyGet.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;

import org.jetbrains.annotations.NotNull;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.PropertyGet;

public class JSReferenceExpressionImpl extends JSElementImpl implements JSReferenceExpression {
  public JSReferenceExpressionImpl(@NotNull AstNode node) {
    super(node);
  }

  @Override
  public String getReferencedName() {
    AstNode node = getNode();
    return node instanceof PropertyGet ? ((PropertyGet)node).getProperty().getIdentifier() : ((Name)node).getIdentifier();
  }

  @Override
  public JSExpression getQualifier() {
    AstNode node = getNode();
    // For `this.x` the qualifier is null here, where the IDE gives a this-expression.
    return node instanceof PropertyGet ? (JSExpression)findChild(((PropertyGet)node).getTarget(), JSExpression.class) : null;
  }
}
