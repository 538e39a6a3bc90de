/*
 * Holds a diagram of one module file and the files it depends on, rebuilt from scratch by
 * refreshDataModel. The constructor stores the file and refreshes at once, so nodes and edges
 * exist before the diagram first asks for them. Each rebuild goes through getOrAddNode, which
 * keeps one node per file, so a file required twice still shows once.
 */
package com.jetbrains.nodejs.uml;

import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A module and the modules it requires: a node for each module, an edge for each require() of another module.
 */
public class JsModulesUmlDataModel extends DiagramDataModel<JSFile> {
  @Nullable private final JSFile myModuleFile;
  private final List<JsModuleUmlNode> myNodes = new ArrayList<JsModuleUmlNode>();
  private final List<DiagramEdge<JSFile>> myEdges = new ArrayList<DiagramEdge<JSFile>>();

  public JsModulesUmlDataModel(@NotNull Project project,
                               @Nullable JSFile moduleFile,
                               DiagramPresentationModel presentationModel,
                               @NotNull DiagramProvider<JSFile> provider) {
    super(project, provider);
    myModuleFile = moduleFile;
    refreshDataModel();
  }

  @NotNull
  @Override
  public Collection<JsModuleUmlNode> getNodes() {
    return myNodes;
  }

  @NotNull
  @Override
  public Collection<DiagramEdge<JSFile>> getEdges() {
    return myEdges;
  }

  @Override
  public void refreshDataModel() {
    // Clearing first makes a repeated refresh rebuild the lists instead of appending to them; a
    // null module file then leaves both empty.
    myNodes.clear();
    myEdges.clear();
    if (myModuleFile == null) {
      return;
    }
    JsModuleUmlNode moduleNode = getOrAddNode(myModuleFile);
    for (JSFile dependency : JsModuleUmlUtil.findDependencies(myModuleFile)) {
      // Each dependency gives one edge from the module's node; a file listed twice gives two edges
      // to the same node.
      myEdges.add(new DiagramEdgeBase<JSFile>(moduleNode, getOrAddNode(dependency), JsModulesUmlRelationshipManager.REQUIRE) {
      });
    }
  }

  @NotNull
  private JsModuleUmlNode getOrAddNode(@NotNull JSFile file) {
    for (JsModuleUmlNode node : myNodes) {
      // Equivalence rather than identity, so two PSI objects for one file share a node; the search
      // is linear in the node count.
      if (file.getManager().areElementsEquivalent(node.getElement(), file)) {
        return node;
      }
    }
    JsModuleUmlNode node = new JsModuleUmlNode(file, getProvider());
    myNodes.add(node);
    return node;
  }
}
