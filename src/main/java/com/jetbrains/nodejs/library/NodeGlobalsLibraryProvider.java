/*
 * Provides the predefined "Node.js Globals" JavaScript library, backed by a node_globals.js
 * resource stored beside this class, and can map that library across a project. The resource's
 * virtual file is found lazily, cached in a static field, and used by both
 * getPredefinedLibraryFiles and getPredefinedLibraries.
 */
package com.jetbrains.nodejs.library;

import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.lang.javascript.library.JSPredefinedLibraryProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryMappings;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import java.net.URL;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Predefined library for the globals Node.js provides.
 */
public class NodeGlobalsLibraryProvider extends JSPredefinedLibraryProvider {

  private static final String FILE_NAME = "node_globals.js";
  public static final String LIBRARY_NAME = "Node.js Globals";
  /**
   * A volatile cache filled on the first lookup; concurrent first calls may each resolve the file
   * and write it. A null result is never cached, so the lookup is retried on the next call.
   */
  private static volatile VirtualFile NODE_GLOBALS_VIRTUAL_FILE;

  @Override
  public ScriptingLibraryModel[] getPredefinedLibraries() {
    Set<VirtualFile> libFiles = getPredefinedLibraryFiles();
    ScriptingLibraryModel libraryModel = ScriptingLibraryModel.createPredefinedLibrary(
      LIBRARY_NAME, VfsUtilCore.toVirtualFileArray(libFiles), "http://nodejs.org/api", false);
    return new ScriptingLibraryModel[]{libraryModel};
  }

  @Override
  public Set<VirtualFile> getPredefinedLibraryFiles() {
    VirtualFile virtualFile = getNodeGlobalsVirtualFile();
    // If the resource is not found in the virtual file system, the library is built with no files
    // instead of failing.
    if (virtualFile != null) {
      return Collections.singleton(virtualFile);
    }
    return Collections.emptySet();
  }

  @Nullable
  public static  VirtualFile getNodeGlobalsVirtualFile() {
    VirtualFile vf = NODE_GLOBALS_VIRTUAL_FILE;
    if (vf == null) {
      // The resource name is relative, so it is looked up in this class's package.
      URL libFileUrl = NodeGlobalsLibraryProvider.class.getResource(FILE_NAME);
      if (libFileUrl == null) {
        // A missing resource raises an AssertionError rather than returning null; null is returned
        // only when the URL exists but has no virtual file.
        throw new AssertionError("Can not find " + FILE_NAME + ", the installation is possibly broken.");
      }
      vf = VfsUtil.findFileByURL(libFileUrl);
      NODE_GLOBALS_VIRTUAL_FILE = vf;
    }
    return vf;
  }

  public static void associateWithProject(@NotNull final Project project) {
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        JSLibraryManager jsLibraryManager = JSLibraryManager.getInstance(project);
        ScriptingLibraryModel libraryModel = jsLibraryManager.getLibraryByName(LIBRARY_NAME);
        if (libraryModel != null) {
          ScriptingLibraryMappings libraryMappings = jsLibraryManager.getLibraryMappings();
          // Only runs when the library exists; a null target is passed instead of a specific
          // folder, unlike the per-content-root mappings made for dependencies.
          libraryMappings.associate(null, LIBRARY_NAME, true);
          jsLibraryManager.commitChanges();
        }
      }
    });

  }
}
