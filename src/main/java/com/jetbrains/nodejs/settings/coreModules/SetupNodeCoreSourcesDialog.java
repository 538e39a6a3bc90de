/*
 * Shows a modal dialog where the user picks where the Node.js core sources come from and which
 * project or modules should use them. On OK, it extracts those sources into a per-version folder
 * under the IDE system directory and registers the .js files as a global JavaScript library.
 * Construction combines the location controller, which also supplies validation, with a
 * usage-scope panel and a checkbox that appears only when older core libraries exist. OK runs on
 * the dispatch thread in this order: the source root is emptied and refilled through the chosen
 * supplier, the interpreter version is recorded, the library is recreated and associated inside a
 * write action, and old dependencies are optionally removed. Any failure is logged and shown in an
 * error dialog.
 */
package com.jetbrains.nodejs.settings.coreModules;

import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSLibraryMappings;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.webcore.ScriptingFrameworkDescriptor;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;
import com.intellij.webcore.libraries.ui.ModuleScopeSelectorComponent;
import com.intellij.webcore.ui.SwingHelper;
import com.jetbrains.nodejs.NodeJSBundle;
import com.jetbrains.nodejs.settings.NeedlessLibraryDependencyManager;
import com.jetbrains.nodejs.settings.NodeSettingsUtil;
import com.jetbrains.nodejs.settings.TaskRunner;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Obtains Node.js core module sources, collects the .js files and includes them into the "Node.js core library".
 */
public class SetupNodeCoreSourcesDialog extends DialogWrapper {

  private static final Logger LOG = Logger.getInstance(SetupNodeCoreSourcesDialog.class);

  @NotNull private final Project myProject;
  private final JComponent myCenterPanel;
  private final ModuleScopeSelectorComponent myModuleScopeSelectorComponent;
  private final String myNodeVersion;
  private final String myLibraryName;
  /**
   * Null when the dependency manager reports no needless libraries; each use checks for null
   * first.
   */
  @Nullable private final JCheckBox myRemoveNeedlessDependencies;
  private final NeedlessLibraryDependencyManager myDependencyManager;
  private final NodeSourcesLocationController myNodeSourcesLocationController;

  public SetupNodeCoreSourcesDialog(@NotNull Project project, @NotNull String nodeVersion, @NotNull String nodeInterpreterPath,
                                    @Nullable VirtualFile requestor) {
    super(project);
    myProject = project;

    myNodeVersion = nodeVersion;
    // The library name comes from the version. It is used to find, remove and recreate the library
    // and to name it in error messages.
    myLibraryName = NodeSettingsUtil.getCoreLibraryName(nodeVersion);
    setTitle(NodeJSBundle.message("settings.nodejs.core_library.setup_dialog.title", nodeVersion));

    myModuleScopeSelectorComponent = new ModuleScopeSelectorComponent(project, requestor);
    myDependencyManager = new NeedlessLibraryDependencyManager(project, myLibraryName);

    if (myDependencyManager.getNeedlessLibraryNames().isEmpty()) {
      myRemoveNeedlessDependencies = null;
    }
    else {
      myRemoveNeedlessDependencies = new JCheckBox("Remove old dependencies on Node.js core libraries");
      myRemoveNeedlessDependencies.setSelected(true);
    }

    final JPanel usageScopePanel = createUsageScopePanel(myModuleScopeSelectorComponent, myRemoveNeedlessDependencies);
    usageScopePanel.setBorder(IdeBorderFactory.createTitledBorder("Usage Scope", true));

    // The controller receives the OK action and supplies both the supplier used on OK and the
    // result of doValidate.
    myNodeSourcesLocationController = new NodeSourcesLocationController(nodeVersion, nodeInterpreterPath, getOKAction());
    myCenterPanel = SwingHelper.newLeftAlignedVerticalPanel(myNodeSourcesLocationController.getComponent(), usageScopePanel);
    setOKButtonText("Configure");
    // Must run after myCenterPanel is assigned, because DialogWrapper builds its content by
    // calling createCenterPanel during init.
    init();
  }

  private static JPanel createUsageScopePanel(@NotNull ModuleScopeSelectorComponent moduleScopeSelectorComponent,
                                              @Nullable JCheckBox removeNeedlessDependencies) {
    final Collection<Component> components = ContainerUtil.newArrayList();
    components.add(moduleScopeSelectorComponent.getComponent());
    if (removeNeedlessDependencies != null) {
      // A 10-pixel gap separates the scope selector from the checkbox.
      components.add(Box.createVerticalStrut(10));
      components.add(removeNeedlessDependencies);
    }

    return SwingHelper.newLeftAlignedVerticalPanel(components);
  }

  @Override
  protected ValidationInfo doValidate() {
    return myNodeSourcesLocationController.validate();
  }

  @Override
  protected JComponent createCenterPanel() {
    return myCenterPanel;
  }

  @Override
  protected void doOKAction() {
    // The superclass closes the dialog first, so the extraction's progress and any error dialog
    // appear after it is gone.
    super.doOKAction();
    ApplicationManager.getApplication().assertIsDispatchThread();
    configureSources();
  }

  @NotNull
  private File fillSourceRootWithNodeCoreModuleFiles() throws IOException {
    // For version "0.10.26" this gives <system>/extLibs/nodejs-0.10.26-src, with the sources in
    // its core-modules-sources subfolder.
    final File nodeHomeDir = new File(new File(PathManager.getSystemPath(), "extLibs"), "nodejs-" + myNodeVersion + "-src");

    // A plain file at this path is deleted so the directory can take its place.
    if (nodeHomeDir.exists() && !nodeHomeDir.isDirectory()) {
      if (!FileUtil.delete(nodeHomeDir)) {
        throw new IOException("Can not delete " + nodeHomeDir.getAbsolutePath());
      }
    }
    // The mkdirs result is not checked. The isDirectory test that follows covers both a new
    // directory and one that already existed.
    nodeHomeDir.mkdirs();
    if (!nodeHomeDir.isDirectory())   throw new IOException("Can not create " + nodeHomeDir.getAbsolutePath());
    final File sourceRoot = new File(nodeHomeDir, "core-modules-sources");

    final NodeCoreModuleFilesSupplier coreModuleFilesSupplier = myNodeSourcesLocationController.getNodeCoreModuleFilesSupplier();


    // Clears files left by an earlier run so they cannot end up in the rebuilt library.
    ensureDirIsEmpty(sourceRoot);
    final TaskRunner taskRunner = new TaskRunner(myProject, getTitle());
    coreModuleFilesSupplier.fillSourceRootWithCoreModuleSourceFiles(nodeHomeDir, sourceRoot, taskRunner);
    return sourceRoot;
  }

  private void configureSources() {
    try {
      final File sourceRoot = fillSourceRootWithNodeCoreModuleFiles();
      // Runs only after filling succeeds, so a failed extraction leaves the recorded version and
      // the library untouched.
      NodeSettingsUtil.setConfiguredInterpreterVersion(myNodeVersion);
      createNodeCoreLibrary(sourceRoot);

      if (myRemoveNeedlessDependencies != null && myRemoveNeedlessDependencies.isSelected()) {
        myDependencyManager.removeNeedlessUsageScope();
      }
    }
    catch (Exception e) {
      // Catches any exception, including the RuntimeException from ensureDirIsEmpty. Only an
      // IOException's message is appended for the user.
      LOG.info("Can't configureSources", e);
      String message = "Can't set up " + myLibraryName;
      if (e instanceof IOException) {
        message += "\n" + e.getMessage();
      }
      Messages.showErrorDialog(myProject, message, getTitle());
    }
  }

  private void createNodeCoreLibrary(@NotNull final File sourceRoot) {
    final Runnable task = new Runnable() {
      @Override
      public void run() {
        final JSLibraryManager libraryManager = JSLibraryManager.getInstance(myProject);

        final List<File> jsFiles = listFilesRecursively(sourceRoot);
        final List<VirtualFile> vFiles = toVirtualFiles(jsFiles);

        // An existing library with the same name is removed and created again, so a rerun replaces
        // its file list instead of merging into it.
        ScriptingLibraryModel libraryModel = libraryManager.getLibraryByName(myLibraryName);
        if (libraryModel != null) {
          libraryManager.removeLibrary(libraryModel);
        }
        // The library gets only the .js files found under the source root; the extracted doc/api
        // JSON files are not added.
        libraryModel = libraryManager.createLibrary(myLibraryName, VfsUtilCore.toVirtualFileArray(vFiles),
                                                    VirtualFile.EMPTY_ARRAY, ArrayUtil.EMPTY_STRING_ARRAY,
                                                    ScriptingLibraryModel.LibraryLevel.GLOBAL, false);

        libraryModel.setFrameworkDescriptor(new ScriptingFrameworkDescriptor("Node.js Core Modules", myNodeVersion));
        LOG.info("Library '" + libraryModel.getName() + "' created.");
        final ScriptingLibraryMappings libraryMappings = JSLibraryMappings.getInstance(myProject);
        // In project-association mode the library is bound to the project only if the user asked
        // for it. Otherwise it is bound to every content root of each selected module.
        if (myModuleScopeSelectorComponent.isProjectAssociationDialog()) {
          if (myModuleScopeSelectorComponent.isProjectAssociationRequested()) {
            libraryMappings.associateWithProject(libraryModel.getName());
            LOG.info("Library '" + libraryModel.getName() + "' have been associated with project");
          }
        }
        else {
          for (Module module : myModuleScopeSelectorComponent.getSelectedModules()) {
            final ModuleRootManager moduleRootManager = ModuleRootManager.getInstance(module);
            final VirtualFile[] roots = moduleRootManager.getContentRoots();
            for (final VirtualFile root : roots) {
              libraryMappings.associate(root, libraryModel.getName(), false);
              LOG.info("Library '" + libraryModel.getName() + "' have been associated with " + root);
            }
          }
        }

        // Commits the removal, the creation and the mappings together, after all of them are made.
        libraryManager.commitChanges();
      }
    };
    // The library and mapping changes run inside a write action on the application.
    ApplicationManager.getApplication().runWriteAction(task);
  }

  @NotNull
  private static List<VirtualFile> toVirtualFiles(@NotNull List<File> ioFiles) {
    final List<VirtualFile> vFiles = ContainerUtil.newArrayList();
    for (File ioFile : ioFiles) {
      // Files just written to disk may not yet be known to the virtual file system, so a failed
      // cached lookup falls back to a refreshing one. Files still not found are logged and left
      // out of the library.
      VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(ioFile);
      if (vf == null) {
        vf = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(ioFile);
        if (vf == null)  LOG.info("Can't find VirtualFile: LocalFileSystem.refreshAndFindFileByIoFile(" + ioFile + ") failed");
      }
      if (vf != null) {
        vFiles.add(vf);
      }
    }
    return vFiles;
  }

  private static List<File> listFilesRecursively(@NotNull File dir) {
    final List<File> result = ContainerUtil.newArrayList();
    FileUtil.processFilesRecursively(dir, new Processor<File>() {
      @Override
      public boolean process(File file) {
        // Keeps regular .js files only; returning true lets the walk visit every file.
        if (file.isFile() && file.getName().endsWith(".js")) {
          result.add(file);
        }
        return true;
      }
    });
    return result;
  }

  private static void ensureDirIsEmpty(@NotNull File dir) {
    // The delete result is ignored. A failure shows up only when the directory check below throws,
    // and configureSources catches that exception.
    if (dir.exists())  FileUtil.delete(dir);
    dir.mkdirs();
    if (!dir.isDirectory())   throw new RuntimeException("Can not create " + dir);
  }


}
