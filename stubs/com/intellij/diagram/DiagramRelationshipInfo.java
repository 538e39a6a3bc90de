// Stand-in for the host IDE's DiagramRelationshipInfo: the kind of an edge; its drawing is the renderer's, not here.
package com.intellij.diagram;

public interface DiagramRelationshipInfo {
}
