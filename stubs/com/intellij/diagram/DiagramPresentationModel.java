// Stand-in for the host IDE's DiagramPresentationModel: only passed through (no renderer here).
package com.intellij.diagram;

public class DiagramPresentationModel {
}
