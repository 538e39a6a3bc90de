/*
 * Helpers that read a JavaScript module file. They give its display name, the files it loads
 * through bare require calls found by walking the PSI tree, and its public symbols read from the
 * JavaScript index and sorted by name. The element manager uses the name and symbol helpers for
 * node titles and node rows.
 */
package com.jetbrains.nodejs.uml;

import com.intellij.lang.javascript.index.JSNamedElementProxy;
import com.intellij.lang.javascript.index.JSNamespace;
import com.intellij.lang.javascript.index.JavaScriptIndex;
import com.intellij.lang.javascript.index.JavaScriptSymbolProcessor;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSRecursiveElementVisitor;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JsModuleUmlUtil {
  public static String getModuleName(@NotNull JSFile moduleFile) {
    return FileUtil.getNameWithoutExtension(moduleFile.getName());
  }

  public static JSFile[] findDependencies(JSFile moduleFile) {
    final Collection<JSFile> result = new ArrayList<JSFile>();
    moduleFile.accept(new JSRecursiveElementVisitor() {
      @Override
      public void visitJSCallExpression(JSCallExpression node) {
        if (node.getMethodExpression() instanceof JSReferenceExpression) {
          final JSReferenceExpression ref = (JSReferenceExpression)node.getMethodExpression();
          // Only an unqualified require(...) counts; a call like obj.require(...) has a qualifier
          // and is skipped.
          if ("require".equals(ref.getReferencedName()) && ref.getQualifier() == null) {
            final JSExpression[] argumentList = node.getArguments();
            if (argumentList.length > 0) {
              // Only the first argument is resolved. Each of its references that resolves to a
              // JSFile is added, so one call can add several files, and the same file required
              // twice appears twice.
              final PsiReference[] references = argumentList[0].getReferences();
              for (PsiReference reference : references) {
                final PsiElement resolved = reference.resolve();
                if (resolved instanceof JSFile) {
                  result.add((JSFile)resolved);
                }
              }
            }
          }
        }
        // Calling super keeps the walk going into the callee and arguments, so require calls
        // nested inside other calls are still found.
        super.visitJSCallExpression(node);
      }
    });
    return result.toArray(new JSFile[result.size()]);
  }

  public static JSNamedElement[] getExportedSymbols(final JSFile moduleFile) {
    final List<JSNamedElement> result = new ArrayList<JSNamedElement>();
    final JavaScriptIndex index = JavaScriptIndex.getInstance(moduleFile.getProject());
    // Symbols come from this file's index entry, not from the PSI tree.
    index.getEntryForFile(moduleFile).processSymbols(new JavaScriptSymbolProcessor.DefaultSymbolProcessor() {
      @Override
      protected boolean process(PsiElement e, JSNamespace namespace) {
        if (e instanceof JSNamedElement) {
          // skip non-public symbols and the 'exports' object itself
          if (e instanceof JSNamedElementProxy) {
            // Index proxies that are not public are dropped, and so is the symbol named exports.
            // Named elements that are not proxies are always kept.
            if (((JSNamedElementProxy)e).getIndexItem().getAccessType() != JSAttributeList.AccessType.PUBLIC) return true;
            if ("exports".equals(((JSNamedElementProxy)e).getName())) return true;
          }
          result.add((JSNamedElement)e);
        }
        // Returning true keeps the processing going, including after a skipped symbol.
        return true;
      }

      @Override
      public PsiFile getBaseFile() {
        return moduleFile;
      }

      @Override
      public String getRequiredName() {
        return null;
      }
    }, index);
    // Sorting uses String.compareTo, which is case-sensitive, so a symbol named Zed comes before
    // one named alpha.
    Collections.sort(result, new Comparator<JSNamedElement>() {
      public int compare(JSNamedElement o1, JSNamedElement o2) {
        return o1.getName().compareTo(o2.getName());
      }
    });
    return result.toArray(new JSNamedElement[result.size()]);
  }
}
