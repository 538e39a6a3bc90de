// Stand-in for the host IDE's JSNamedElementIndexItemBase: what the index knows of a symbol (kind, access, type).
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSNamedElementIndexItemBase {
  enum NamedItemType {
    Definition, Function, FunctionExpression
  }

  @NotNull
  NamedItemType getType();

  @NotNull
  JSAttributeList.AccessType getAccessType();

  /** The value's type when the index can tell it from a literal ("String", "Number", "Boolean", "Object", "Array"). */
  @Nullable
  String getTypeString();
}
