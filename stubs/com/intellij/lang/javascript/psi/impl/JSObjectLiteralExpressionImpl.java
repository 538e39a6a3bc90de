// Stand-in for the host IDE's JSObjectLiteralExpressionImpl: an object literal over Rhino's ObjectLiteral.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;

import org.jetbrains.annotations.NotNull;
import org.mozilla.javascript.ast.ObjectLiteral;

public class JSObjectLiteralExpressionImpl extends JSElementImpl implements JSObjectLiteralExpression {
  public JSObjectLiteralExpressionImpl(@NotNull ObjectLiteral node) {
    super(node);
  }

  @Override
  public JSProperty[] getProperties() {
    return ((ObjectLiteral)getNode()).getElements().stream()
      .map(property -> findChild(property, JSProperty.class)).filter(e -> e != null).toArray(JSProperty[]::new);
  }
}
