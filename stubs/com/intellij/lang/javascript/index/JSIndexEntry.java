// Stand-in for the host IDE's JSIndexEntry: a file's symbols, read from its top-level statements: functions and
// variables (local to the file) and what `exports.x =`, `module.exports.x =` and `module.exports =` export.
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.index.JSNamedElementIndexItemBase.NamedItemType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.AccessType;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.lang.javascript.psi.impl.JSPropertyImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mozilla.javascript.Token;
import org.mozilla.javascript.ast.AbstractObjectProperty;
import org.mozilla.javascript.ast.ArrayLiteral;
import org.mozilla.javascript.ast.Assignment;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.KeywordLiteral;
import org.mozilla.javascript.ast.NumberLiteral;
import org.mozilla.javascript.ast.ObjectLiteral;
import org.mozilla.javascript.ast.ObjectProperty;
import org.mozilla.javascript.ast.PropertyGet;
import org.mozilla.javascript.ast.StringLiteral;
import org.mozilla.javascript.ast.VariableDeclaration;
import org.mozilla.javascript.ast.VariableInitializer;

public class JSIndexEntry {
  private final PsiFile myFile;

  JSIndexEntry(@NotNull PsiFile file) {
    myFile = file;
  }

  public void processSymbols(@NotNull JavaScriptSymbolProcessor processor, @NotNull JavaScriptIndex index) {
    List<JSNamedElementProxy> symbols = new ArrayList<>();
    for (PsiElement statement : myFile.getChildren()) {
      AstNode node = ((JSElementImpl)statement).getNode();
      if (node instanceof FunctionNode && ((FunctionNode)node).getFunctionName() != null) {
        symbols.add(symbol(((FunctionNode)node).getName(), AccessType.PACKAGE_LOCAL, node, statement));
      }
      else if (node instanceof VariableDeclaration) {
        for (VariableInitializer variable : ((VariableDeclaration)node).getVariables()) {
          symbols.add(symbol(variable.getTarget().toSource(), AccessType.PACKAGE_LOCAL, variable.getInitializer(), statement));
        }
      }
      else if (node instanceof ExpressionStatement && ((ExpressionStatement)node).getExpression().getType() == Token.ASSIGN) {
        Assignment assignment = (Assignment)((ExpressionStatement)node).getExpression();
        AstNode left = assignment.getLeft();
        AstNode value = assignment.getRight();
        if ("module.exports".equals(left.toSource())) {
          symbols.add(symbol("exports", AccessType.PUBLIC, value, statement));
          if (value instanceof ObjectLiteral) {
            for (AbstractObjectProperty property : ((ObjectLiteral)value).getElements()) {
              if (property instanceof ObjectProperty) {
                String name = ((JSPropertyImpl)find(statement, property)).getName();
                symbols.add(symbol(name, AccessType.PUBLIC, ((ObjectProperty)property).getValue(), statement));
              }
            }
          }
        }
        else if (left instanceof PropertyGet && ("exports".equals(((PropertyGet)left).getTarget().toSource()) ||
                                                 "module.exports".equals(((PropertyGet)left).getTarget().toSource()))) {
          symbols.add(symbol(((PropertyGet)left).getProperty().getIdentifier(), AccessType.PUBLIC, value, statement));
        }
      }
    }
    for (JSNamedElementProxy symbol : symbols) {
      String requiredName = processor.getRequiredName();
      if ((requiredName == null || requiredName.equals(symbol.getName())) && !processor.processSymbol(symbol, new JSNamespace())) {
        return;
      }
    }
  }

  /** A symbol over the element of its value (a function declaration is its own value). */
  @NotNull
  private static JSNamedElementProxy symbol(@NotNull String name, @NotNull AccessType access, @Nullable AstNode value,
                                            @NotNull PsiElement statement) {
    NamedItemType type = value == ((JSElementImpl)statement).getNode() ? NamedItemType.Function
                         : value instanceof FunctionNode ? NamedItemType.FunctionExpression : NamedItemType.Definition;
    String typeString = value instanceof StringLiteral ? "String" : value instanceof NumberLiteral ? "Number"
                        : value instanceof ObjectLiteral ? "Object" : value instanceof ArrayLiteral ? "Array"
                        : value instanceof KeywordLiteral && ((KeywordLiteral)value).isBooleanLiteral() ? "Boolean" : null;
    PsiElement mirror = value != null ? find(statement, value) : null;
    return new JSNamedElementProxy(name, type, access, typeString, mirror != null ? mirror : statement);
  }

  @Nullable
  private static PsiElement find(@NotNull PsiElement root, @NotNull AstNode node) {
    if (((JSElementImpl)root).getNode() == node) return root;
    for (PsiElement child : root.getChildren()) {
      PsiElement found = find(child, node);
      if (found != null) return found;
    }
    return null;
  }
}
