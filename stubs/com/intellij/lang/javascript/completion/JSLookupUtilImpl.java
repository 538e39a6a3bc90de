// Stand-in for the host IDE's JSLookupUtilImpl: the text shown after a function's name, its parameter list.
package com.intellij.lang.javascript.completion;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;

import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.FunctionNode;

public class JSLookupUtilImpl {
  /** "(a, b)"; types are not shown: the parsed JavaScript declares none. */
  @NotNull
  public static String getFunctionTailText(@NotNull JSFunction function, boolean showTypes) {
    FunctionNode node = (FunctionNode)((JSElementImpl)function).getNode();
    return node.getParams().stream().map(AstNode::toSource).collect(Collectors.joining(", ", "(", ")"));
  }
}
