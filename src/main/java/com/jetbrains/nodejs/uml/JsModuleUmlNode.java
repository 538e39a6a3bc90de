/*
 * Diagram node wrapping one JavaScript module file, drawn with the Node module icon and a tooltip
 * that shows the file name in bold.
 */
package com.jetbrains.nodejs.uml;

import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.PsiDiagramNode;
import com.intellij.lang.javascript.psi.JSFile;

import icons.NodeJSIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsModuleUmlNode extends PsiDiagramNode<JSFile> {
  public JsModuleUmlNode(JSFile psiElement, @NotNull DiagramProvider<JSFile> provider) {
    super(psiElement, provider);
  }

  @Nullable
  @Override
  public String getTooltip() {
    // getModuleName strips only the last extension, so a file named app.min.js shows as app.min.
    return "<html><b>" + JsModuleUmlUtil.getModuleName(getElement()) + "</b></html>";
  }

  @Override
  public Icon getIcon() {
    return NodeJSIcons.Node_module;
  }
}
