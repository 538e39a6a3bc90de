/*
 * Answers whether one module file requires another by rerunning the dependency search the data
 * model uses: REQUIRE when e2 is equivalent to one of e1's dependencies, null otherwise; the
 * category is not consulted.
 */
package com.jetbrains.nodejs.uml;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.lang.javascript.psi.JSFile;

import org.jetbrains.annotations.Nullable;

public class JsModulesUmlRelationshipManager implements DiagramRelationshipManager<JSFile> {
  /** A module requires another. */
  public static final DiagramRelationshipInfo REQUIRE = new DiagramRelationshipInfo() {
  };

  @Nullable
  @Override
  public DiagramRelationshipInfo getDependencyInfo(JSFile e1, JSFile e2, @Nullable DiagramCategory category) {
    // Direction matters: only e1's dependencies are searched, so the reversed pair gives null.
    for (JSFile dependency : JsModuleUmlUtil.findDependencies(e1)) {
      if (e1.getManager().areElementsEquivalent(dependency, e2)) {
        return REQUIRE;
      }
    }
    return null;
  }
}
