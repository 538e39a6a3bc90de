/*
 * Sorts a module node's rows into two filter categories, Function and Variable. Each symbol's
 * index item type is matched against the types each category lists.
 */
package com.jetbrains.nodejs.uml;

import com.intellij.diagram.AbstractDiagramNodeContentManager;
import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.presentation.DiagramState;
import com.intellij.lang.javascript.index.JSNamedElementIndexItemBase;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PlatformIcons;

import javax.swing.Icon;

public class JsModulesUmlNodeContentManager extends AbstractDiagramNodeContentManager {
  /**
   * Function covers declared functions and function expressions. Variable covers only Definition
   * items, so an item of any other type is in neither category.
   */
  private static final DiagramCategory FUNCTION = new JSModulesCategory("Function", PlatformIcons.METHOD_ICON,
                                                                        JSNamedElementIndexItemBase.NamedItemType.Function,
                                                                        JSNamedElementIndexItemBase.NamedItemType.FunctionExpression);
  private static final DiagramCategory VARIABLE = new JSModulesCategory("Variable", PlatformIcons.FIELD_ICON,
                                                                        JSNamedElementIndexItemBase.NamedItemType.Definition);

  @Override
  public boolean isInCategory(Object element, DiagramCategory category, DiagramState presentation) {
    // Both casts expect the row to be an index item and the category to be one of the two defined
    // here.
    return ArrayUtil.contains(((JSNamedElementIndexItemBase)element).getType(), ((JSModulesCategory)category).myTypes);
  }

  @Override
  public DiagramCategory[] getContentCategories() {
    return new DiagramCategory[]{
      FUNCTION, VARIABLE
    };
  }

  private static class JSModulesCategory extends DiagramCategory {
    /**
     * The index item types that put an element in this category.
     */
    private final JSNamedElementIndexItemBase.NamedItemType[] myTypes;

    public JSModulesCategory(final String name, final Icon icon, final JSNamedElementIndexItemBase.NamedItemType ... types) {
      super(name, icon);
      myTypes = types;
    }
  }
}
