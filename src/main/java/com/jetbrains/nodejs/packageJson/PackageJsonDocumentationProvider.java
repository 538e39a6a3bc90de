/*
 * Supplies documentation for package.json property keys, both for a key in the editor and for an
 * item in the completion list. doGenerateDoc answers only when the element is the string-literal
 * key of a property: it looks up the unquoted name in PackageJsonEntries and returns that entry's
 * full HTML description. For completion items, getDocumentationElementForLookupItem turns the
 * PackageJsonEntry into the key element of a tiny parsed JSON file, and that element then goes
 * through the same generateDoc path. Quick navigation, URLs and links are not supported and return
 * null.
 */
package com.jetbrains.nodejs.packageJson;

import com.intellij.codeInsight.hint.HintUtil;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.lang.javascript.json.JSONLanguageDialect;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.ui.HintHint;

import java.awt.Component;
import java.awt.Point;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PackageJsonDocumentationProvider implements DocumentationProvider {
  @Nullable
  public String getQuickNavigateInfo(PsiElement element, PsiElement originalElement) {
    return null;
  }

  @Nullable
  public List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
    return null;
  }

  @Nullable
  public String generateDoc(PsiElement element, @Nullable final PsiElement originalElement) {
    String result = null;
    if (element != null) {
      result = doGenerateDoc(element);
    }
    // The original element is a fallback for when the given element yields no documentation.
    if (result == null && originalElement != null) {
      result = doGenerateDoc(originalElement);
    }
    return result;
  }

  @Nullable
  public String doGenerateDoc(@NotNull PsiElement element) {
    if (PackageJsonUtil.isPackageJsonFile(element)) {

      JSProperty property = PackageJsonUtil.getProperty(element);
      if (property != null) {
        PsiElement keyElement = PackageJsonUtil.getFirstChildAsStringLiteral(property);

        // Only the key itself gets documentation; the value or any other token returns null.
        if (keyElement == element) {
          String name = StringUtil.stripQuotesAroundValue(element.getText());
          PackageJsonEntry entry = PackageJsonEntries.findEntryByName(name);
          if (entry != null) {
            Component comp = null;
            // The hint is built with no component, at point 0,0, and is used only to format the
            // description text.
            HintHint hintHint = new HintHint(comp, new Point(0, 0));
            return HintUtil.prepareHintText(entry.getHtmlFullDescription(), hintHint);
          }
        }
      }
    }
    return null;
  }

  @Nullable
  public PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element) {
    if (object instanceof PackageJsonEntry) {
      PackageJsonEntry entry = (PackageJsonEntry)object;
      Project project = psiManager != null ? psiManager.getProject() : null;
      if (project != null) {
        return generateElement(project, entry);
      }
    }
    return null;
  }

  @Nullable
  private static PsiElement generateElement(@NotNull Project project, @NotNull PackageJsonEntry entry) {
    // For an entry named main this builds {"main":""}, the smallest JSON object whose key can be
    // found again after parsing.
    String jsonText = "{" + StringUtil.wrapWithDoubleQuote(entry.getName()) + ":\"\"}";
    // The file is named package.json because doGenerateDoc only documents elements that
    // PackageJsonUtil places in a package.json file.
    PsiFile psiFile = PsiFileFactory.getInstance(project).createFileFromText("package.json", JSONLanguageDialect.JSON, jsonText);
    PsiElement[] topLevelChildren = psiFile.getChildren();
    JSObjectLiteralExpression objectLiteralExpression = null;
    for (PsiElement child : topLevelChildren) {
      if (child instanceof JSObjectLiteralExpression) {
        objectLiteralExpression = (JSObjectLiteralExpression)child;
        break;
      }
    }
    if (objectLiteralExpression == null) return null;
    JSProperty[] properties = objectLiteralExpression.getProperties();
    if (properties == null) return null;
    // The first property whose unquoted key equals the entry name is returned; if none matches,
    // the result is null and no documentation is shown.
    for (JSProperty property : properties) {
      PsiElement psiElement = PackageJsonUtil.getFirstChildAsStringLiteral(property);
      if (psiElement != null) {
        String name = StringUtil.stripQuotesAroundValue(psiElement.getText());
        if (entry.getName().equals(name)) {
          return psiElement;
        }
      }
    }
    return null;
  }

  @Nullable
  public PsiElement getDocumentationElementForLink(PsiManager psiManager, String link, PsiElement context) {
    return null;
  }
}
