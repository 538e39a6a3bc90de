// Stand-in for the host IDE's JSPropertyImpl: an object literal property over Rhino's ObjectProperty.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSProperty;

import org.jetbrains.annotations.NotNull;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.StringLiteral;

public class JSPropertyImpl extends JSElementImpl implements JSProperty {
  public JSPropertyImpl(@NotNull ObjectProperty node) {
    super(node);
  }

  /** The key's name: an identifier, or a string key without its quotes. */
  @Override
  public String getName() {
    AstNode key = ((ObjectProperty)getNode()).getKey();
    if (key instanceof Name) return ((Name)key).getIdentifier();
    if (key instanceof StringLiteral) return ((StringLiteral)key).getValue();
    return key.toSource();
  }

  @Override
  public JSExpression getValue() {
    return (JSExpression)findChild(((ObjectProperty)getNode()).getValue(), JSExpression.class);
  }
}
