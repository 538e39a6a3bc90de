package com.jetbrains.nodejs.codeInsight;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;
import com.jetbrains.nodejs.NodeModuleManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the string literal of {@code require('name')} a reference to the Node.js module of that name; paths
 * ('./x', '../x', '/x') are left to the file references.
 */
public class NodeModuleReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(JSLiteralExpression.class), new PsiReferenceProvider() {
      @NotNull
      @Override
      public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        JSLiteralExpression literal = (JSLiteralExpression)element;
        String requiredModuleName = getRequiredModuleName(literal);
        if (requiredModuleName == null || NodeModuleManager.isFileModuleRequired(requiredModuleName)) {
          return PsiReference.EMPTY_ARRAY;
        }
        return new PsiReference[]{new NonFileModulePsiReference(literal, requiredModuleName)};
      }
    });
  }

  /** The module name when the literal is a quoted string and the first argument of an unqualified require() call. */
  @Nullable
  private static String getRequiredModuleName(@NotNull JSLiteralExpression literal) {
    if (!(literal.getParent() instanceof JSCallExpression)) {
      return null;
    }
    JSCallExpression call = (JSCallExpression)literal.getParent();
    JSExpression[] arguments = call.getArguments();
    if (!(call.getMethodExpression() instanceof JSReferenceExpression) || arguments.length == 0 || arguments[0] != literal) {
      return null;
    }
    JSReferenceExpression method = (JSReferenceExpression)call.getMethodExpression();
    String text = literal.getText();
    if (!"require".equals(method.getReferencedName()) || method.getQualifier() != null || text.length() < 2 ||
        text.charAt(0) != '\'' && text.charAt(0) != '"') {
      return null;
    }
    return text.substring(1, text.length() - 1);
  }
}
