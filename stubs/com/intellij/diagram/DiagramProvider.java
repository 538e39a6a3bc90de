// Stand-in for the host IDE's DiagramProvider: a kind of diagram, registered at com.intellij.diagram.Provider, with its
// managers and the data model it makes for an element.
package com.intellij.diagram;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DiagramProvider<T> {
  public static final ExtensionPointName<DiagramProvider> EP_NAME = ExtensionPointName.create("com.intellij.diagram.Provider");

  @Nullable
  public static DiagramProvider findByID(@NotNull String id) {
    for (DiagramProvider provider : EP_NAME.getExtensions()) {
      if (id.equals(provider.getID())) return provider;
    }
    return null;
  }

  public abstract String getID();

  public abstract DiagramVisibilityManager createVisibilityManager();

  public abstract DiagramNodeContentManager getNodeContentManager();

  public abstract DiagramElementManager<T> getElementManager();

  public abstract DiagramVfsResolver<T> getVfsResolver();

  public abstract DiagramRelationshipManager<T> getRelationshipManager();

  public abstract DiagramDataModel<T> createDataModel(@NotNull Project project, @Nullable T element, @Nullable VirtualFile file,
                                                      DiagramPresentationModel presentationModel);
}
