// Stand-in for the host IDE's DiagramDataModel: the nodes and edges of a diagram, which the host's part reads.
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public abstract class DiagramDataModel<T> {
  private final DiagramProvider<T> myProvider;

  protected DiagramDataModel(@NotNull Project project, @NotNull DiagramProvider<T> provider) {
    myProvider = provider;
  }

  @NotNull
  public DiagramProvider<T> getProvider() {
    return myProvider;
  }

  @NotNull
  public abstract Collection<? extends DiagramNode<T>> getNodes();

  @NotNull
  public abstract Collection<? extends DiagramEdge<T>> getEdges();

  /** Builds the nodes and edges anew from the elements. */
  public abstract void refreshDataModel();
}
