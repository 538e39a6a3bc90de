// Stand-in for the host IDE's JSFunctionImpl: a function over Rhino's FunctionNode.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.javascript.psi.JSFunction;

import org.jetbrains.annotations.NotNull;
import org.mozilla.javascript.ast.FunctionNode;

public class JSFunctionImpl extends JSElementImpl implements JSFunction {
  public JSFunctionImpl(@NotNull FunctionNode node) {
    super(node);
  }

  @Override
  public String getName() {
    return ((FunctionNode)getNode()).getName();
  }
}
