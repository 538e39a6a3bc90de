// Stand-in for the host IDE's JSElementImpl: a JavaScript PSI element over a node of Rhino's syntax tree.
package com.intellij.lang.javascript.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mozilla.javascript.Token;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.FunctionCall;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.KeywordLiteral;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NumberLiteral;
import org.mozilla.javascript.ast.ObjectLiteral;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.PropertyGet;
import org.mozilla.javascript.ast.StringLiteral;
import org.mozilla.javascript.ast.VariableInitializer;

public class JSElementImpl extends PsiElementBase {
  private final AstNode myNode;

  public JSElementImpl(@NotNull AstNode node) {
    super(new TextRange(node.getAbsolutePosition(), node.getAbsolutePosition() + node.getLength()));
    myNode = node;
  }

  /** The element of the JavaScript PSI type that a Rhino node stands for. */
  @NotNull
  public static JSElementImpl create(@NotNull AstNode node) {
    AstNode parent = node.getParent();
    if (node instanceof FunctionCall) return new JSCallExpressionImpl((FunctionCall)node);
    if (node instanceof FunctionNode) return new JSFunctionImpl((FunctionNode)node);
    if (node instanceof ObjectLiteral) return new JSObjectLiteralExpressionImpl((ObjectLiteral)node);
    if (node instanceof ObjectProperty) return new JSPropertyImpl((ObjectProperty)node);
    if (node instanceof PropertyGet) return new JSReferenceExpressionImpl(node);
    // `this` is no literal and falls to a plain element here, where the IDE has a this-expression.
    if (node instanceof StringLiteral || node instanceof NumberLiteral ||
        node instanceof KeywordLiteral && node.getType() != Token.THIS) {
      return new JSLiteralExpressionImpl(node);
    }
    // In the IDE such declared names are name tokens inside their declaration, not references.
    boolean declaredName = parent instanceof PropertyGet && ((PropertyGet)parent).getProperty() == node ||
                           parent instanceof FunctionNode && ((FunctionNode)parent).getFunctionName() == node ||
                           parent instanceof ObjectProperty && ((ObjectProperty)parent).getKey() == node ||
                           parent instanceof VariableInitializer && ((VariableInitializer)parent).getTarget() == node;
    if (node instanceof Name && !declaredName) return new JSReferenceExpressionImpl(node);
    // Other nodes, such as array literals or binary expressions, get no JavaScript PSI type here,
    // unlike the IDE's typed expressions.
    return new JSElementImpl(node);
  }

  @NotNull
  public AstNode getNode() {
    return myNode;
  }

  /** The child element over the given node, when it is of the given type. */
  @Nullable
  protected PsiElement findChild(@Nullable AstNode node, @NotNull Class<?> type) {
    for (PsiElement child : getChildren()) {
      if (((JSElementImpl)child).myNode == node) return type.isInstance(child) ? child : null;
    }
    return null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + myNode.shortName() + getTextRange();
  }
}
