/*
 * Maps script URLs reported by the Node.js VM to IDE files and back. findFile first tries a Node
 * core module for a bare name, then the literal local path. It then tries ever shorter path
 * suffixes under the project's content roots, with web-module roots before the others.
 * getRemoteUrls works the other way, naming core module library files by file name and other files
 * by local path.
 */
package com.jetbrains.nodejs.debug;

import com.intellij.javascript.debugger.impl.DebuggableFileFinder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.WebModuleTypeBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.LocalFileUrl;
import com.intellij.util.Url;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.nodejs.library.NodeCoreModulesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.LocalFileFinder;

public class NodeJSFileFinder extends DebuggableFileFinder {
  private final NodeCoreModulesManager myNodeCoreModulesManager;

  public NodeJSFileFinder(@NotNull Project project) {
    myNodeCoreModulesManager = NodeCoreModulesManager.getInstance(project);
  }

  @Nullable
  @Override
  public VirtualFile findFile(@NotNull Url url, @NotNull Project project) {
    String path = url.getPath();
    if (isModuleName(path)) {
      // A bare name such as "fs.js" is looked up as core module "fs"; if none matches, the local
      // and content-root searches still run.
      String moduleName = StringUtil.trimEnd(path, ".js");
      VirtualFile result = myNodeCoreModulesManager.findCoreModuleFileByName(moduleName, null);
      if (result != null) {
        return result;
      }
    }

    VirtualFile result = LocalFileFinder.findFile(path);
    if (result != null) {
      return result;
    }

    path = FileUtilRt.toSystemIndependentName(path);
    // A path with no '/' leaves i at -1, so the content-root search is skipped and null is
    // returned.
    int i = path.indexOf('/');

    // content roots of web modules are searched before the others
    List<VirtualFile> webModuleContentRoots = new ArrayList<VirtualFile>();
    List<VirtualFile> otherContentRoots = new ArrayList<VirtualFile>();

    for (Module module : ModuleManager.getInstance(project).getModules()) {
      ContainerUtil.addAll(
        (WebModuleTypeBase.isWebModule(module) ? webModuleContentRoots : otherContentRoots),
        ModuleRootManager.getInstance(module).getContentRoots());
    }

    // Each pass drops one more leading segment. For "/home/u/proj/src/a.js" the tries are
    // "home/u/proj/src/a.js", "u/proj/src/a.js", and so on down to "a.js". The first root holding
    // a match wins.
    while (i != -1) {
      String relativePath = path.substring(i + 1, path.length());
      for (VirtualFile root : webModuleContentRoots){
        result = root.findFileByRelativePath(relativePath);
        if (result != null){
          return result;
        }
      }
      for (VirtualFile root : otherContentRoots){
        result = root.findFileByRelativePath(relativePath);
        if (result != null){
          return result;
        }
      }
      i = path.indexOf('/', i + 2);
    }
    return null;
  }

  public static boolean isModuleName(String path) {
    // True when the path has neither '/' nor '\\', as with a Node core module name such as "fs".
    return path.indexOf('/') == -1 && path.indexOf('\\') == -1;
  }

  @Override
  public boolean isDebuggable(@NotNull VirtualFile file) {
    return file.isInLocalFileSystem();
  }

  @NotNull
  @Override
  public List<Url> getRemoteUrls(@NotNull VirtualFile file) {
    // Core module library files are reported by file name, so they match the bare names that
    // findFile and isLibraryFile treat as modules; all other files are reported by full local
    // path.
    return Collections.<Url>singletonList(new LocalFileUrl(myNodeCoreModulesManager.isCoreModuleLibraryFile(file) ? file.getName() : file.getPath()));
  }
}
