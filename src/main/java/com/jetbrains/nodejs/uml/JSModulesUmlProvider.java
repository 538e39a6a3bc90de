/*
 * Registers a diagram provider whose nodes are JavaScript module files. Each accessor builds a new
 * manager for visibility, node content, elements, VFS resolving or relationships. createDataModel
 * passes the project, the starting file and this provider on to the data model.
 */
package com.jetbrains.nodejs.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSModulesUmlProvider extends DiagramProvider<JSFile> {
  static final String ID = "js-modules";
  @Pattern("[a-zA-Z0-9_-]*")
  public String getID() {
    return ID;
  }

  @Override
  public DiagramVisibilityManager createVisibilityManager() {
    return new JSModulesUmlVisibilityManager();
  }

  @Override
  public DiagramNodeContentManager getNodeContentManager() {
    // Each call creates a new manager, and the provider keeps no instance of it.
    return new JsModulesUmlNodeContentManager();
  }

  @Override
  public DiagramElementManager<JSFile> getElementManager() {
    return new JsModulesUmlElementManager();
  }

  @Override
  public DiagramVfsResolver<JSFile> getVfsResolver() {
    return new JsModulesUmlVfsResolver();
  }

  @Override
  public DiagramRelationshipManager<JSFile> getRelationshipManager() {
    return new JsModulesUmlRelationshipManager();
  }

  public String getPresentableName() {
    return "JS Modules";
  }

  @Override
  public DiagramDataModel<JSFile> createDataModel(
    @NotNull Project project,
    @Nullable JSFile element,
    @Nullable VirtualFile file,
    DiagramPresentationModel presentationModel) {
    // The VirtualFile argument is not passed on; the model gets only the JSFile element, which may
    // be null.
    return new JsModulesUmlDataModel(project, element, presentationModel,  this);
  }
}
