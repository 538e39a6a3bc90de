// Stand-in for the host IDE's DiagramVisibilityManager: only passed through (no renderer filters node items here).
package com.intellij.diagram;

public abstract class DiagramVisibilityManager {
}
