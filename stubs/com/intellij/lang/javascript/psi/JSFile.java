// Stand-in for the host IDE's JSFile: a JavaScript file parsed by Rhino into a tree of JavaScript PSI elements.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.json.JSONLanguageDialect;
import com.intellij.lang.javascript.psi.impl.JSElementImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Node;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.ErrorCollector;
import org.mozilla.javascript.ast.ExpressionStatement;
import org.mozilla.javascript.ast.ParenthesizedExpression;

/**
 * In the IDE, JSFile is an interface whose tree comes from the IDE's own JavaScript parser; this
 * stub is a class that parses its text with Rhino as it is built.
 */
public class JSFile extends PsiElementBase implements PsiFile {
  private final Project myProject;
  private final VirtualFile myVirtualFile;
  private final String myText;
  private final String myName;
  private final Language myLanguage;
  private PsiFile myOriginalFile = this;

  public JSFile(@NotNull Project project, @Nullable VirtualFile virtualFile, @NotNull String name, @NotNull String text) {
    this(project, virtualFile, name, text, JavascriptLanguage.INSTANCE);
  }

  /** A file of JavaScript or of its JSON dialect, whose value becomes the file's only child. */
  public JSFile(@NotNull Project project, @Nullable VirtualFile virtualFile, @NotNull String name, @NotNull String text,
                @NotNull Language language) {
    super(new TextRange(0, text.length()));
    myProject = project;
    myVirtualFile = virtualFile;
    myText = text;
    myName = name;
    myLanguage = language;

    CompilerEnvirons environment = new CompilerEnvirons();
    environment.setLanguageVersion(Context.VERSION_ES6);
    environment.setRecoverFromErrors(true);
    environment.setIdeMode(true);
    AstRoot root = language == JSONLanguageDialect.JSON ? parseJson(environment, name, text)
                                                        : new Parser(environment, new ErrorCollector()).parse(text, name, 1);
    Map<AstNode, PsiElementBase> elements = new HashMap<>();
    elements.put(root, this);
    // The tree has one element per Rhino node and no token, whitespace or comment leaves, unlike
    // the IDE's PSI, which also holds those leaves.
    root.visit(node -> {
      if (node != root) {
        JSElementImpl element = JSElementImpl.create(node);
        elements.put(node, element);
        PsiElementBase parent = elements.get(node.getParent());
        (parent != null ? parent : this).addChild(element);
      }
      return true;
    });
  }

  @NotNull
  @Override
  public Project getProject() {
    return myProject;
  }

  /** Rhino reads JSON as the expression `(text)`; the value inside moves to a root of its own, one character back. */
  @NotNull
  private static AstRoot parseJson(@NotNull CompilerEnvirons environment, @NotNull String name, @NotNull String text) {
    AstRoot root = new AstRoot(0);
    // The IDE parses JSON with its own JSON parser; here Rhino parses it as JavaScript wrapped in
    // parentheses.
    Node statement = new Parser(environment, new ErrorCollector()).parse("(" + text + ")", name, 1).getFirstChild();
    if (statement instanceof ExpressionStatement &&
        ((ExpressionStatement)statement).getExpression() instanceof ParenthesizedExpression) {
      AstNode value = ((ParenthesizedExpression)((ExpressionStatement)statement).getExpression()).getExpression();
      value.setParent(null);
      value.setPosition(value.getPosition() - 1);
      root.addChild(value);
    }
    return root;
  }

  @NotNull
  @Override
  public Language getLanguage() {
    return myLanguage;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @NotNull
  @Override
  public PsiFile getOriginalFile() {
    return myOriginalFile;
  }

  /** Makes this file a copy of the given one, as completion's copy is. */
  public void setOriginalFile(@NotNull PsiFile originalFile) {
    myOriginalFile = originalFile;
  }

  @Nullable
  @Override
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @NotNull
  @Override
  public String getText() {
    return myText;
  }

  @Nullable
  @Override
  public PsiElement findElementAt(int offset) {
    return super.findElementAt(offset);
  }

  @Override
  public String toString() {
    return "JSFile:" + (myVirtualFile != null ? myVirtualFile.getName() : "");
  }
}
