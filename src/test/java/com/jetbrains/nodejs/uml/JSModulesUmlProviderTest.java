/*
 * Checks the diagram provider registered as "js-modules" against small Node.js projects written to
 * disk by the base test case. Each JS file becomes a node, each resolved require call becomes an
 * edge, and the file's exports become node items. The helpers look up the provider by id, turn
 * written files into PSI files, and render node titles and items as strings to compare with
 * expected lists. The second test checks that a file's qualified name resolves back to that file,
 * and that a non-JS path or a missing path resolves to null.
 */
package com.jetbrains.nodejs.uml;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiManager;
import com.intellij.ui.SimpleTextAttributes;
import com.jetbrains.nodejs.NodeTestCase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.*;

public class JSModulesUmlProviderTest extends NodeTestCase {

  /**
   * The generic provider from findByID is taken as DiagramProvider<JSFile> unchecked;
   * modulesGraphOfThreeFiles asserts its real class.
   */
  @SuppressWarnings("unchecked")
  private static DiagramProvider<JSFile> provider() {
    return DiagramProvider.findByID("js-modules");
  }

  private JSFile jsFile(File file) {
    // The cast assumes the written file parses as JavaScript.
    return (JSFile)PsiManager.getInstance(myProject).findFile(LocalFileSystem.getInstance().findFileByIoFile(file));
  }

  private static String title(DiagramNode<JSFile> node) {
    // Gives the file's base name, e.g. "util" for lib/util.js, as the expected strings show.
    return provider().getElementManager().getElementTitle(node.getIdentifyingElement());
  }

  /** The items of a node as the host shows them: "name type", each with the categories it falls in. */
  private static List<String> items(JSFile file) {
    DiagramElementManager<JSFile> elementManager = provider().getElementManager();
    DiagramNodeContentManager contentManager = provider().getNodeContentManager();
    List<String> result = new ArrayList<>();
    for (Object item : elementManager.getNodeItems(file)) {
      // A missing type prints as "null" through string concatenation, as in "run(a, b) null
      // Function".
      StringBuilder text = new StringBuilder(elementManager.getItemName(item, null) + " " + elementManager.getItemType(item));
      // Every declared category is tested, so an item in several categories lists each of them.
      for (DiagramCategory category : contentManager.getContentCategories()) {
        if (contentManager.isInCategory(item, category, null)) text.append(" ").append(category.getName());
      }
      result.add(text.toString());
    }
    return result;
  }

  @Test
  public void modulesGraphOfThreeFiles() throws Exception {
    // main.js requires ./lib/util twice and pkg twice, and it requires fs once. It exports run and
    // name, while helper and local stay unexported and must not become items.
    File main = write("main.js", "var util = require('./lib/util');\nvar pkg = require('pkg');\nrequire('fs');\n" +
                                 "exports.run = function(a, b) { return util.x(a) + pkg.z + require('pkg').z; };\n" +
                                 "exports.name = 'main';\nfunction helper() {}\nvar local = 1;\nconsole.log(require('./lib/util'));\n");
    File util = write("lib/util.js", "module.exports = {x: function(v) { return v; }, y: 2};\n");
    // pkg is resolved through node_modules to its index.js.
    write("node_modules/pkg/index.js", "exports.z = 1;\n");
    JSFile mainFile = jsFile(main);

    DiagramProvider<JSFile> provider = provider();
    assertTrue(provider instanceof JSModulesUmlProvider);
    // A data context that answers only the PSI_FILE key must yield that same file.
    assertSame(mainFile, provider.getElementManager().findInDataContext(
      dataId -> CommonDataKeys.PSI_FILE.getName().equals(dataId) ? mainFile : null));
    DiagramDataModel<JSFile> model = provider.createDataModel(myProject, mainFile, null, null);

    List<String> nodes = new ArrayList<>();
    for (DiagramNode<JSFile> node : model.getNodes()) {
      nodes.add(title(node) + " " + node.getTooltip());
    }
    // Each node's tooltip is its title in bold HTML; require('fs') adds no node.
    assertEquals("[main <html><b>main</b></html>, util <html><b>util</b></html>, index <html><b>index</b></html>]",
                 nodes.toString());
    List<String> edges = new ArrayList<>();
    for (DiagramEdge<JSFile> edge : model.getEdges()) {
      edges.add(title(edge.getSource()) + "->" + title(edge.getTarget()));
      // Each edge's relationship must be the very object the relationship manager returns for its
      // two files.
      assertSame(edge.getRelationship(), provider.getRelationshipManager().getDependencyInfo(
        edge.getSource().getIdentifyingElement(), edge.getTarget().getIdentifyingElement(), null));
    }
    // There is one edge per resolving require call, in source order, and duplicates are kept:
    // util, pkg, the pkg inside run, then the util inside console.log.
    assertEquals("[main->util, main->index, main->index, main->util]", edges.toString());
    // The reverse direction has no require, so it gives null.
    assertNull(provider.getRelationshipManager().getDependencyInfo(jsFile(util), mainFile, null));

    // The element manager's tooltip is the file path, unlike the HTML node tooltip above.
    assertEquals(main.getPath(), provider.getElementManager().getNodeTooltip(mainFile));
    assertEquals(SimpleTextAttributes.STYLE_BOLD, provider.getElementManager().getItemName(mainFile, null).getAttributes().getStyle());
    // name comes before run even though run is exported first.
    assertEquals("[name String Variable, run(a, b) null Function]", items(mainFile).toString());
    // Items come from the object literal assigned to module.exports; y is typed Number from its
    // value 2.
    assertEquals("[x(v) null Function, y Number Variable]", items(jsFile(util)).toString());
  }

  @Test
  public void vfsResolverRoundTrip() throws Exception {
    DiagramVfsResolver<JSFile> resolver = provider().getVfsResolver();
    JSFile mainFile = jsFile(write("main.js", "exports.a = 1;\n"));

    String name = resolver.getQualifiedName(mainFile);
    assertEquals(mainFile.getVirtualFile(), resolver.resolveElementByFQN(name, myProject).getVirtualFile());
    write("package.json", "{}");
    // package.json exists but does not resolve, and gone.js was never written.
    assertNull(resolver.resolveElementByFQN(new File(myProjectDir, "package.json").getPath(), myProject));
    assertNull(resolver.resolveElementByFQN(new File(myProjectDir, "gone.js").getPath(), myProject));
  }
}
