// Stand-in for the host IDE's DiagramEdgeBase: an edge that holds its nodes and relationship.
package com.intellij.diagram;

import org.jetbrains.annotations.NotNull;

public abstract class DiagramEdgeBase<T> implements DiagramEdge<T> {
  private final DiagramNode<T> mySource;
  private final DiagramNode<T> myTarget;
  private final DiagramRelationshipInfo myRelationship;

  protected DiagramEdgeBase(@NotNull DiagramNode<T> source, @NotNull DiagramNode<T> target, DiagramRelationshipInfo relationship) {
    mySource = source;
    myTarget = target;
    myRelationship = relationship;
  }

  @Override
  public DiagramNode<T> getSource() {
    return mySource;
  }

  @Override
  public DiagramNode<T> getTarget() {
    return myTarget;
  }

  @Override
  public DiagramRelationshipInfo getRelationship() {
    return myRelationship;
  }
}
