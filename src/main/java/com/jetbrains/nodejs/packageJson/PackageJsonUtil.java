package com.jetbrains.nodejs.packageJson;

import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where an element of a parsed file stands with respect to package.json: the file, its top-level properties and
 * their quoted keys.
 */
public class PackageJsonUtil {
  public static final String FILE_NAME = "package.json";

  private PackageJsonUtil() {
  }

  public static boolean isPackageJsonFile(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file != null && FILE_NAME.equals(file.getName());
  }

  /** A string literal in quotes, as a JSON key is. */
  public static boolean isStringLiteral(@NotNull PsiElement element) {
    if (!(element instanceof JSLiteralExpression)) return false;
    String text = element.getText();
    return text.startsWith("\"") || text.startsWith("'");
  }

  /**
   * The property whose key or value the element is, when that property belongs to the file's top-level object:
   * properties nested in "scripts", "dependencies" and the like are not package.json fields.
   */
  @Nullable
  public static JSProperty getProperty(@NotNull PsiElement element) {
    PsiElement property = element.getParent();
    PsiElement object = property != null ? property.getParent() : null;
    return property instanceof JSProperty && object != null && object.getParent() instanceof PsiFile ? (JSProperty)property : null;
  }

  /** The property's key when it is a quoted string; null for a bare name. */
  @Nullable
  public static PsiElement getFirstChildAsStringLiteral(@NotNull JSProperty property) {
    PsiElement[] children = property.getChildren();
    return children.length > 0 && isStringLiteral(children[0]) ? children[0] : null;
  }
}
