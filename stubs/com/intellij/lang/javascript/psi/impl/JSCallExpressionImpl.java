// Stand-in for the host IDE's JSCallExpressionImpl: a call over Rhino's FunctionCall node.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.mozilla.javascript.ast.FunctionCall;

public class JSCallExpressionImpl extends JSElementImpl implements JSCallExpression {
  public JSCallExpressionImpl(@NotNull FunctionCall node) {
    super(node);
  }

  @Override
  public JSExpression getMethodExpression() {
    return (JSExpression)findChild(((FunctionCall)getNode()).getTarget(), JSExpression.class);
  }

  @Override
  public JSExpression[] getArguments() {
    // A function argument is dropped here, as JSFunctionImpl is no JSExpression, while the IDE's
    // function expression is one.
    return ((FunctionCall)getNode()).getArguments().stream()
      .map(argument -> findChild(argument, JSExpression.class)).filter(e -> e != null).toArray(JSExpression[]::new);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSRecursiveElementVisitor) {
      ((JSRecursiveElementVisitor)visitor).visitJSCallExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }
}
