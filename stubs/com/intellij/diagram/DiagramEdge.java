// Stand-in for the host IDE's DiagramEdge: an edge between two nodes, of a relationship.
package com.intellij.diagram;

public interface DiagramEdge<T> {
  DiagramNode<T> getSource();

  DiagramNode<T> getTarget();

  DiagramRelationshipInfo getRelationship();
}
