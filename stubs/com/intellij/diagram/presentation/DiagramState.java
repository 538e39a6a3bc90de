// Stand-in for the host IDE's DiagramState: only passed through (no renderer here).
package com.intellij.diagram.presentation;

public interface DiagramState {
}
