// Stand-in for the host IDE's AbstractDiagramNodeContentManager: the base of node content managers.
package com.intellij.diagram;

public abstract class AbstractDiagramNodeContentManager implements DiagramNodeContentManager {
}
