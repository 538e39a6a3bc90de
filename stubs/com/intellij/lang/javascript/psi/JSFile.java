// Stand-in for the host IDE's JSFile: a JavaScript file parsed by Rhino into a tree of JavaScript PSI elements.
package com.intellij.lang.javascript.psi;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavascriptLanguage;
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
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.ErrorCollector;

public class JSFile extends PsiElementBase implements PsiFile {
  private final Project myProject;
  private final VirtualFile myVirtualFile;
  private final String myText;

  public JSFile(@NotNull Project project, @Nullable VirtualFile virtualFile, @NotNull String name, @NotNull String text) {
    super(new TextRange(0, text.length()));
    myProject = project;
    myVirtualFile = virtualFile;
    myText = text;

    CompilerEnvirons environment = new CompilerEnvirons();
    environment.setLanguageVersion(Context.VERSION_ES6);
    environment.setRecoverFromErrors(true);
    environment.setIdeMode(true);
    AstRoot root = new Parser(environment, new ErrorCollector()).parse(text, name, 1);
    Map<AstNode, PsiElementBase> elements = new HashMap<>();
    elements.put(root, this);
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

  @NotNull
  @Override
  public Language getLanguage() {
    return JavascriptLanguage.INSTANCE;
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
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
