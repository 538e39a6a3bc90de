/*
 * Tells the diagram framework how to find, recognise and label module nodes and their rows. Any
 * JSFile is accepted as a node. Each node's rows are the exported symbols from JsModuleUmlUtil.
 * Rows are named with a function's tail text where the mirror element is a function, and typed
 * from the index type string.
 */
package com.jetbrains.nodejs.uml;

import com.intellij.diagram.AbstractDiagramElementManager;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.lang.javascript.completion.JSLookupUtilImpl;
import com.intellij.lang.javascript.index.JSNamedElementProxy;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.ui.SimpleColoredText;
import com.jetbrains.nodejs.util.NodeModuleUtil;

import org.jetbrains.annotations.Nullable;

public class JsModulesUmlElementManager extends AbstractDiagramElementManager<JSFile> {
  @Nullable
  @Override
  public JSFile findInDataContext(DataContext context) {
    final PsiFile file = CommonDataKeys.PSI_FILE.getData(context);
    // Only a PSI file that NodeModuleUtil accepts as a module is taken from the context, and the
    // cast to JSFile relies on that check.
    return file != null && NodeModuleUtil.isModuleFile(file) ? (JSFile)file : null;
  }

  @Override
  public boolean isAcceptableAsNode(Object element) {
    return element instanceof JSFile;
  }

  @Nullable
  @Override
  public String getElementTitle(JSFile element) {
    return JsModuleUmlUtil.getModuleName(element);
  }

  @Nullable
  @Override
  public SimpleColoredText getItemName(Object element, DiagramState presentation) {
    if (element instanceof JSFile) {
      return new SimpleColoredText(JsModuleUmlUtil.getModuleName((JSFile)element), DEFAULT_TITLE_ATTR);
    }
    if (element instanceof JSNamedElement) {
      String text = ((JSNamedElement)element).getName();
      final PsiElement mirrorElement = ((JSNamedElementProxy)element).getMirrorElement();
      // For a function, the tail text built from its mirror element is appended after the bare
      // name.
      if (mirrorElement instanceof JSFunction) {
        text += JSLookupUtilImpl.getFunctionTailText((JSFunction)mirrorElement, false);
      }
      return new SimpleColoredText(text, DEFAULT_TEXT_ATTR);
    }
    return null;
  }

  @Nullable
  @Override
  public String getNodeTooltip(JSFile element) {
    // The node tooltip is the file's presentable path on disk.
    return element.getVirtualFile().getPresentableUrl();
  }

  @Override
  public SimpleColoredText getItemType(Object element) {
    if (element instanceof JSNamedElementProxy) {
      final JSNamedElementProxy p = ((JSNamedElementProxy)element);
      final String typeString = p.getIndexItem().getTypeString();
      // isNotEmpty is false for both null and "", so an index item without a type string falls
      // back to the base class's item type.
      if (StringUtil.isNotEmpty(typeString)) {
        return new SimpleColoredText(typeString, DEFAULT_TEXT_ATTR);
      }
    }
    return super.getItemType(element);
  }

  @Override
  public Object[] getNodeItems(JSFile parent) {
    return JsModuleUmlUtil.getExportedSymbols(parent);
  }
}
