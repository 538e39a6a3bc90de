/*
 * Finds modules whose content roots hold both a node_modules directory and a package.json file
 * that are not yet in any library, and offers to turn them into project-level JavaScript libraries
 * through a balloon notification. showNotificationIfNeeded gathers these modules under a read
 * action and then shows the notification on the UI thread. The "create" link calls createLibrary
 * under a write action, which builds one library per module and maps it to each detected content
 * root. addModuleSources later adds a folder to that per-module library, finding it by the same
 * composed name.
 */
package com.jetbrains.nodejs.library;

import com.google.common.collect.Sets;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.util.List;
import java.util.Set;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;

public class NodeDependenciesManager {

  /**
   * Base name only; each real library is named this plus " for " plus the module name, and
   * addModuleSources finds libraries by that exact string, so both places must build it the same
   * way.
   */
  private static final String NODE_MODULES_LIBRARY_NAME = "Node.js Dependencies";
  private final NotificationGroup myGroup;
  private final Project myProject;

  public NodeDependenciesManager(@NotNull Project project) {
    myGroup = new NotificationGroup("Node.js Project Detector", NotificationDisplayType.BALLOON, true, null);
    myProject = project;
  }

  @NotNull
  public static NodeDependenciesManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, NodeDependenciesManager.class);
  }

  /**
   * Constant names double as href values in the notification HTML and are matched against the
   * hyperlink description in the listener.
   */
  private enum Action {
    CREATE_LIBRARY,
    DISMISS
  }

  /**
   * Detection runs on the calling thread; the notification is posted to the UI thread, and only
   * when at least one module qualifies.
   */
  public void showNotificationIfNeeded() {
    final List<ModuleWithNode> modulesWithNode = collectModulesWithNode();
    if (!modulesWithNode.isEmpty()) {
      UIUtil.invokeLaterIfNeeded(new Runnable() {
        @Override
        public void run() {
          showNotification(modulesWithNode);
        }
      });
    }
  }

  @NotNull
  private List<ModuleWithNode> collectModulesWithNode() {
    final List<ModuleWithNode> moduleWithNodes = ContainerUtil.newArrayList();
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      @Override
      public void run() {
        Module[] modules = ModuleManager.getInstance(myProject).getModules();
        ProjectFileIndex fileIndex = ProjectRootManager.getInstance(myProject).getFileIndex();
        for (Module module : modules) {
          ModuleWithNode moduleWithNode = new ModuleWithNode(module, fileIndex);
          // Modules without a qualifying root are left out, so every entry returned has at least
          // one root.
          if (moduleWithNode.getNodeModulesRoots().size() > 0) {
            moduleWithNodes.add(moduleWithNode);
          }
        }
      }
    });
    return moduleWithNodes;
  }

  /**
   * The module list and its roots are captured when detection runs, and that same snapshot is used
   * when the link is clicked later.
   */
  private void showNotification(@NotNull final List<ModuleWithNode> modulesWithNode) {
    StringBuilder content =
      new StringBuilder().append("To separate your sources from the dependencies, ").
        append(createHref(Action.CREATE_LIBRARY)).
        append(" \"").append(NODE_MODULES_LIBRARY_NAME).
        append("\" JavaScript library from <code>node_modules</code> folder");

    NotificationListener listener = new NotificationListener.Adapter() {
      @Override
      public void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent e) {
        // Creating the libraries expires the notification so the link cannot fire twice; DISMISS
        // only hides the balloon.
        if (Action.CREATE_LIBRARY.name().equals(e.getDescription())) {
          createLibrary(myProject, modulesWithNode);
          notification.expire();
        } else if (Action.DISMISS.name().equals(e.getDescription())) {
          notification.hideBalloon();
        }
      }
    };

    Notification notification = myGroup.createNotification("Node.js project detected",
                                                           content.toString(),
                                                           NotificationType.INFORMATION,
                                                           listener);
    notification.notify(myProject);
  }

  @NotNull
  private static String createHref(@NotNull Action action) {
    // For example, CREATE_LIBRARY yields <a href='CREATE_LIBRARY'>create</a>, and the href text is
    // what getDescription returns in the listener.
    StringBuilder buffer = new StringBuilder();
    buffer.append("<a href='").append(action.name()).append("'>");

    if (action == Action.CREATE_LIBRARY) {
      buffer.append("create");
    } else if (action == Action.DISMISS) {
      buffer.append("Dismiss");
    }

    buffer.append("</a>");
    return buffer.toString();
  }

  private static void createLibrary(@NotNull final Project project, @NotNull final List<ModuleWithNode> detectedModules) {
    // Library creation and mapping change the project model, so they run inside a write action.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        for (ModuleWithNode detectedModule : detectedModules) {
          Module module = detectedModule.getModule();
          JSLibraryManager jsLibraryManager = JSLibraryManager.getInstance(project);

          List<VirtualFile> sourceFiles = ContainerUtil.newArrayList();
          for (NodeModulesRoot detectedRoot : detectedModule.getNodeModulesRoots()) {
            sourceFiles.add(detectedRoot.getNodeModulesDir());
          }

          // For a module named web, this creates the project-level library "Node.js Dependencies
          // for web", with its node_modules folders as source files and empty file and string
          // arrays for the other inputs.
          ScriptingLibraryModel libraryModel =
            jsLibraryManager.createLibrary(NODE_MODULES_LIBRARY_NAME + " for " + module.getName(),
                                           sourceFiles.toArray(new VirtualFile[sourceFiles.size()]),
                                           VirtualFile.EMPTY_ARRAY, ArrayUtil.EMPTY_STRING_ARRAY, ScriptingLibraryModel.LibraryLevel.PROJECT,
                                           false);

          ScriptingLibraryMappings libraryMappings = jsLibraryManager.getLibraryMappings();
          for (NodeModulesRoot detectedRoot : detectedModule.getNodeModulesRoots()) {
            // Each content root that contained a node_modules folder is mapped to the new library
            // by name.
            libraryMappings.associate(detectedRoot.getContentRoot(), libraryModel.getName(), false);
          }

          // Changes are committed once per module, after that module's library and mappings are
          // set up.
          jsLibraryManager.commitChanges();
        }
      }
    });
  }

  /**
   * Does nothing if containingFile belongs to no module, or if that module has no library with the
   * composed name, for example when the notification link was never used.
   */
  public void addModuleSources(@NotNull final VirtualFile containingFile, @NotNull final VirtualFile modulesSource) {
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        ProjectFileIndex fileIndex = ProjectRootManager.getInstance(myProject).getFileIndex();
        Module module = fileIndex.getModuleForFile(containingFile);
        if (module == null) {
          return;
        }

        JSLibraryManager jsLibraryManager = JSLibraryManager.getInstance(myProject);
        String name = NODE_MODULES_LIBRARY_NAME + " for " + module.getName();
        ScriptingLibraryModel libraryModel = jsLibraryManager.getLibraryByName(name);
        if (libraryModel != null) {
          Set<VirtualFile> oldSourceFiles = libraryModel.getSourceFiles();
          // Works on a copied hash set, so adding a folder that is already present leaves the
          // source set the same; setSourceFiles then replaces the library's sources as a whole.
          Set<VirtualFile> newSourceFiles = Sets.newHashSet(oldSourceFiles);
          newSourceFiles.add(modulesSource);

          libraryModel.setSourceFiles(newSourceFiles.toArray(new VirtualFile[newSourceFiles.size()]));

          jsLibraryManager.commitChanges();
        }
      }
    });
  }

  private static class ModuleWithNode {

    private final Module myModule;
    private final List<NodeModulesRoot> myNodeModulesRoots;

    /**
     * Scans the module's content roots once at construction; the result is fixed after that.
     */
    private ModuleWithNode(@NotNull Module module, @NotNull ProjectFileIndex fileIndex) {
      myNodeModulesRoots = ContainerUtil.newArrayList();
      myModule = module;

      VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
      for (VirtualFile contentRoot : contentRoots) {
        // Only direct children of each content root are checked, so a node_modules folder nested
        // deeper is not found.
        VirtualFile nodeModulesDir = contentRoot.findChild("node_modules");
        VirtualFile packageJsonFile = contentRoot.findChild("package.json");

        // A root qualifies only when node_modules is a valid directory and package.json is a valid
        // non-directory file.
        if (nodeModulesDir != null && nodeModulesDir.isValid() && nodeModulesDir.isDirectory() &&
            packageJsonFile != null && packageJsonFile.isValid() && !packageJsonFile.isDirectory()) {
          // Folders already in any library's sources or classes are skipped, so running detection
          // again after the libraries exist finds nothing and shows no notification.
          boolean alreadyAdded = fileIndex.isInLibrarySource(nodeModulesDir) || fileIndex.isInLibraryClasses(nodeModulesDir);
          if (!alreadyAdded) {
            myNodeModulesRoots.add(new NodeModulesRoot(contentRoot, nodeModulesDir));
          }
        }
      }
    }

    @NotNull
    public Module getModule() {
      return myModule;
    }

    @NotNull
    public List<NodeModulesRoot> getNodeModulesRoots() {
      return myNodeModulesRoots;
    }
  }

  /**
   * Pairs a content root, which is the mapping target, with its node_modules folder, which is the
   * library source.
   */
  private static class NodeModulesRoot {
    private final VirtualFile myContentRoot;
    private final VirtualFile myNodeModulesDir;

    private NodeModulesRoot(@NotNull VirtualFile root, @NotNull VirtualFile nodeModulesDir) {
      myContentRoot = root;
      myNodeModulesDir = nodeModulesDir;
    }

    @NotNull
    public VirtualFile getNodeModulesDir() {
      return myNodeModulesDir;
    }

    @NotNull
    public VirtualFile getContentRoot() {
      return myContentRoot;
    }
  }
}
