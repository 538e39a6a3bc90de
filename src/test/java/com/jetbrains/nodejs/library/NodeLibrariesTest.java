/*
 * Checks the project-level Node.js libraries. Reopening a project that has both package.json and
 * node_modules raises a detection notification, and its "create" link builds a dependencies
 * library rooted at node_modules and mapped to package.json; more module folders can then be added
 * to it. A bundled globals library is evaluated in Rhino to confirm it defines Node's globals and
 * can be mapped to the whole project. Tests close myProject before reopen() replaces it, so
 * startup work runs on the reopened project.
 */
package com.jetbrains.nodejs.library;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.intellij.ide.ui.search.SearchableOptionsRegistrar;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.notification.Notification;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.jetbrains.nodejs.NodeTestCase;

import java.awt.EventQueue;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class NodeLibrariesTest extends NodeTestCase {
  /**
   * Name under which the dependencies library is created and looked up.
   */
  private static final String DEPENDENCIES = "Node.js Dependencies for project";

  /** Opens the project folder again, as the host does, and waits for what the startup activity shows. */
  private Project reopen() throws Exception {
    myProject = ProjectManager.getInstance().loadAndOpenProject(myProjectDir.getPath());
    // The empty task waits until events queued while opening, such as the detection notification,
    // have been processed.
    EventQueue.invokeAndWait(() -> {});
    return myProject;
  }

  @Test
  public void detectedProjectGetsDependenciesLibrary() throws Exception {
    write("package.json", "{}");
    write("node_modules/left-pad/index.js", "");
    write("vendor/lib.js", "");
    ProjectManager.getInstance().closeProject(myProject);
    Project project = reopen();
    // The "npm" search term leads to the settings.nodejs page.
    assertEquals(ImmutableSet.of("settings.nodejs"), SearchableOptionsRegistrar.getInstance().getConfigurableIds("npm"));
    Notification notification = Iterables.getOnlyElement(Notification.getNotifications(project));
    assertEquals("Node.js project detected", notification.getTitle());
    // The library is read right after following the create link.
    notification.activateLink("create");

    VirtualFile base = project.getBaseDir();
    ScriptingLibraryModel library = JSLibraryManager.getInstance(project).getLibraryByName(DEPENDENCIES);
    assertEquals(ImmutableSet.of(base.findChild("node_modules")), library.getSourceFiles());
    assertTrue(JSLibraryMappings.getInstance(project).isLibraryApplicableForFile(DEPENDENCIES, base.findChild("package.json")));

    // addModuleSources takes the package.json and a folder to add; vendor joins node_modules as a
    // second root.
    NodeDependenciesManager.getInstance(project).addModuleSources(base.findChild("package.json"), base.findChild("vendor"));
    assertEquals(ImmutableSet.of(base.findChild("node_modules"), base.findChild("vendor")), library.getSourceFiles());
  }

  @Test
  public void detectionNeedsBothAndNoLibraryYet() throws Exception {
    write("package.json", "{}");
    ProjectManager.getInstance().closeProject(myProject);
    // package.json alone, without node_modules, raises no notification.
    assertTrue(Notification.getNotifications(reopen()).isEmpty());

    write("node_modules/left-pad/index.js", "");
    ProjectManager.getInstance().closeProject(myProject);
    Project project = reopen();
    Iterables.getOnlyElement(Notification.getNotifications(project)).activateLink("create");
    // With the library already created, asking again adds nothing; the one notification counted is
    // the original.
    NodeDependenciesManager.getInstance(project).showNotificationIfNeeded();
    EventQueue.invokeAndWait(() -> {});
    assertEquals(1, Notification.getNotifications(project).size());

    VirtualFile outside = project.getBaseDir().getParent();
    // Passing a folder above the project as both arguments leaves the library at its single
    // node_modules root.
    NodeDependenciesManager.getInstance(project).addModuleSources(outside, outside);
    assertEquals(1, JSLibraryManager.getInstance(project).getLibraryByName(DEPENDENCIES).getSourceFiles().size());
  }

  @Test
  public void globalsLibraryDeclaresNodeGlobalsAndMapsToProject() throws Exception {
    ScriptingLibraryModel library = JSLibraryManager.getInstance(myProject).getLibraryByName("Node.js Globals");
    VirtualFile file = Iterables.getOnlyElement(library.getSourceFiles());
    try (Context context = Context.enter()) {
      Scriptable scope = context.initStandardObjects();
      // Evaluating the library file in a bare Rhino scope passes only if its contents run as
      // script; each listed name must then exist as a property of the scope.
      context.evaluateString(scope, new String(file.contentsToByteArray(), StandardCharsets.UTF_8), file.getName(), 1, null);
      for (String name : new String[]{"process", "require", "module", "exports", "Buffer", "__dirname", "setTimeout"}) {
        assertTrue(name, ScriptableObject.hasProperty(scope, name));
      }
    }

    NodeGlobalsLibraryProvider.associateWithProject(myProject);
    // Mapping under the null key applies the library to the whole project.
    assertEquals("Node.js Globals", JSLibraryMappings.getInstance(myProject).getMappings().get(null).getName());
  }
}
