package com.jetbrains.nodejs.uml;

import com.intellij.diagram.DiagramVisibilityManager;

/**
 * A module node lists only its exported symbols, all of one visibility: there are no levels to choose from.
 */
public class JSModulesUmlVisibilityManager extends DiagramVisibilityManager {
}
